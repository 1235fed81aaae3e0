/*
 * Reacts to connection lifecycle events for ChatService. On connect it sets up a ping keep-alive
 * and logs in. On a normal close it asks the service for a state change, and on an error close it
 * asks the service to reconnect. Reconnection progress callbacks do nothing.
 */
package com.android.iman.chat;

import android.util.Log;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.ping.PingManager;

class ConnectionMonitor implements ConnectionListener {
	final ChatService service;

	ConnectionMonitor(ChatService service) {
		this.service = service;
	}

	@Override
	public void authenticated(XMPPConnection connection) {
		Log.i(ChatService.TAG, "ConnectionListener: authenticated() called");
	}

	@Override
	public void connected(XMPPConnection connection) {
		Log.i(ChatService.TAG, "ConnectionListener: connected() called");
		// Setup runs only for an unauthenticated connection, so ping registration and login are
		// not repeated for a connection that already has a session.
		if (!connection.isAuthenticated()) {
			this.service.pingManager = PingManager.getInstanceFor(connection);
			// PingManager takes the interval in seconds, so the server is pinged every 30 s, and
			// failed pings go to the service's pingListener.
			this.service.pingManager.setPingInterval(30);
			this.service.pingManager
					.registerPingFailedListener(this.service.pingListener);
			this.service.login(connection);
		}
	}

	@Override
	public void connectionClosed() {
		this.service.requestStateChange(3);
	}

	@Override
	public void connectionClosedOnError(Exception e) {
		Log.i(ChatService.TAG,
				"ConnectionListener: connectionClosedOnError() called");
		this.service.reconnect();
	}

	@Override
	public void reconnectingIn(int seconds) {
	}

	@Override
	public void reconnectionFailed(Exception e) {
	}

	@Override
	public void reconnectionSuccessful() {
	}
}
