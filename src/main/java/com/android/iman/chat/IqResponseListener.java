/*
 * Drives a two-step history load. A history reply supplies the chat list, and one conversation IQ
 * is then sent per chat. Conversation replies collect in the service's pendingIqs until their
 * count equals pendingChats, and then the UI gets the whole list. A null or empty history ends the
 * load at once.
 */
package com.android.iman.chat;

import java.util.ArrayList;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

class IqResponseListener implements PacketListener {
	final ChatService service;

	IqResponseListener(ChatService service) {
		this.service = service;
	}

	@Override
	public void processPacket(Packet packet) {
		if(packet.getPacketID().equalsIgnoreCase("conversation")) {
			service.pendingIqs.add((ChatIQ)packet);
			// Completion is counted, not matched per chat: 3 history items need 3 conversation
			// replies.
			if (service.pendingIqs.size() == service.pendingChats.size())
				((ChatCallback)service.uiListener).onConversationsLoaded(service.pendingIqs,true);
		}
		else {
			if(packet.getPacketID().equalsIgnoreCase("history")) {
				//Returned history of chats from packet
				service.pendingChats = ((ListIQ)packet).getChats();
				if (service.pendingChats != null && service.pendingChats.size() > 0) {
					// pendingIqs is reset before sending, so replies from an earlier load are not
					// counted toward this one.
					service.pendingIqs = new ArrayList<>();
					PacketIDFilter filter = new PacketIDFilter("conversation");
					for(final ChatHistoryItem item : service.pendingChats) {
						// Each request captures its own item's start time and sends it as the item
						// element of the conversation query.
						IQ iqPacket = new IQ() {
							String startTime = item.getStartTime();
							@Override
							public String getChildElementXML() {
								StringBuilder xml = new StringBuilder();
								xml.append("<conversation xmlns=\"urn:young:conversation\">");
								xml.append("<item>");
								xml.append(startTime);
								xml.append("</item>");
								xml.append("</conversation>");
								return xml.toString();
							}
						};
						iqPacket.setType(IQ.Type.GET);
						// Every request shares the id conversation, which routes its reply back
						// into this listener's first branch.
						iqPacket.setPacketID("conversation");
						// A send failure reports failure to the UI, but the loop goes on with the
						// next item.
						try {
							service.connection.addPacketListener(service.historyListener,filter);
							service.connection.sendPacket(iqPacket);
						} catch(Exception e) {
							//fail gracefully.
							((ChatCallback)service.uiListener).onConversationsLoaded(null,false);
						}
					}
				} else {
					// A null chat list reports failure and an empty one reports success; both pass
					// no results.
					if(service.pendingChats == null)
						((ChatCallback)service.uiListener).onConversationsLoaded(null,false);
					else
						((ChatCallback)service.uiListener).onConversationsLoaded(null,true);
				}
			}
		}
	}
}
