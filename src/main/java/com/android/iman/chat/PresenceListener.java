/*
 * Handles presence packets for ChatService. Each subscription request is accepted and a
 * subscription is requested back. Each friend's online resources are kept as a session list. A
 * PresenceCallback UI hears AVAILABLE when the first session appears and UNAVAILABLE when the last
 * one leaves, so extra devices cause no repeated events.
 */
package com.android.iman.chat;

import com.android.iman.model.FriendChatState;

import java.util.ArrayList;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

class PresenceListener implements PacketListener {
	final ChatService service;

	PresenceListener(ChatService service) {
		this.service = service;
	}

	@Override
	public void processPacket(Packet packet) {
		Presence presence = (Presence) packet;
		// Replying subscribed and then subscribe makes the subscription mutual; if the connection
		// is lost, both sends are dropped silently.
		if (presence.getType() == Presence.Type.subscribe) {
			try {
				Presence subscribed = new Presence(Presence.Type.subscribed);
				subscribed.setTo(presence.getFrom());
				service.connection.sendPacket(subscribed);
				Presence requestSubscribe = new Presence(Presence.Type.subscribe);
				requestSubscribe.setTo(presence.getFrom());
				service.connection.sendPacket(requestSubscribe);
			} catch (SmackException.NotConnectedException e) {
			}
		}
		if(presence.getType() == Presence.Type.available ||
				presence.getType() == Presence.Type.unavailable) {

			// Splitting at the slash gives the bare id, so a@host/phone gives a@host, while the
			// full address stays the session key.
			String friendJid = presence.getFrom().split("/")[0];
			FriendChatState friendState = service.findFriendState(friendJid);
			if(presence.getType() == Presence.Type.available &&
					friendState != null) {
				// A null or empty session list is replaced, so the first resource starts a fresh
				// list and triggers the AVAILABLE event.
				if(friendState.getSessions() == null || friendState.getSessions().size() == 0) {
					friendState.setSessions(new ArrayList<String>());
					friendState.getSessions().add(presence.getFrom());
					if (service.uiListener instanceof PresenceCallback)
						((PresenceCallback)service.uiListener).onPresenceChanged(friendJid, friendState,"AVAILABLE");
				}
				else {
					if(!friendState.getSessions().contains(presence.getFrom())) {
						friendState.getSessions().add(presence.getFrom());
					}
				}
			}
			else {
				// Only a known session is removed; unavailable presence from an unknown friend or
				// resource changes nothing.
				if(presence.getType() == Presence.Type.unavailable &&
						friendState != null &&
						friendState.getSessions() != null &&
						friendState.getSessions().size() > 0 &&
						friendState.getSessions().contains(presence.getFrom())) {
					friendState.getSessions().remove(presence.getFrom());
					if (service.uiListener instanceof PresenceCallback &&
							friendState.getSessions().size() == 0)
						((PresenceCallback) service.uiListener).onPresenceChanged(friendJid, friendState, "UNAVAILABLE");
				}
			}
		}
	}
}
