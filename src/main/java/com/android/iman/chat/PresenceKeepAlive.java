/*
 * Repeating task that sends an available presence, marks the service AVAILABLE and reschedules
 * itself on pollHandler every 30 seconds. It stops once the state is DISCONNECT. A send failure
 * triggers a reconnect instead of a reschedule.
 */
package com.android.iman.chat;

import android.util.Log;

import org.jivesoftware.smack.packet.Presence;

class PresenceKeepAlive implements Runnable {
	final ChatService service;

	PresenceKeepAlive(ChatService service) {
		this.service = service;
	}

	@Override
	public void run() {
		Log.d(ChatService.TAG,"task executing");
		if(this.service.getState() == ConnectionState.DISCONNECT)
			return;
		try {
			Presence newPresence = new Presence(Presence.Type.available);
			this.service.connection.sendPacket(newPresence);
			this.service.setState(ConnectionState.AVAILABLE);
			this.service.pollHandler.postDelayed(this,30000L);
		} catch(Exception e) {
			this.service.reconnect();
		}
	}
}
