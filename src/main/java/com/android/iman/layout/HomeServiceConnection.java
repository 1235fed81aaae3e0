/*
 * Binds the home activity to the chat service: on connect it stores the service, marks it bound,
 * registers the activity for UI callbacks and starts a connection.
 */
package com.android.iman.layout;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.android.iman.chat.ChatBinder;
import com.android.iman.chat.ChatService;
import com.android.iman.chat.ConnectionState;

class HomeServiceConnection implements ServiceConnection {

	final HomeActivity activity;

	HomeServiceConnection(final HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		Log.d(HomeActivity.TAG, "onServiceConnected");
		// The cast assumes the service returns a ChatBinder; any other binder type throws
		// ClassCastException here.
		final ChatBinder binder = (ChatBinder) service;
		this.activity.chatService = binder.getService();
		this.activity.bound = true;
		if (this.activity.chatService != null) {
			this.activity.chatService.setUiListener(this.activity);
			// A CONNECT action is sent only when the service is neither AVAILABLE nor CONNECTING,
			// so a live or pending connection is not started twice.
			if (this.activity.chatService.getState() != ConnectionState.AVAILABLE
					&& this.activity.chatService.getState() != ConnectionState.CONNECTING) {
				ChatService.startAction(this.activity.chatService,
						"com.android.iman.action.CONNECT");
			}
		}
	}

	@Override
	public void onServiceDisconnected(final ComponentName name) {
		Log.d(HomeActivity.TAG, "onServiceDisconnected");
		// Only the flag is cleared; the activity's chatService field keeps its last reference.
		this.activity.bound = false;
	}

}
