/*
 * Handler on a given looper that receives Intents as message objects. It passes only connect and
 * disconnect actions to ChatService.handleIntent and logs any other action.
 */
package com.android.iman.chat;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

final class IntentHandler extends Handler {
	final ChatService service;

	public IntentHandler(ChatService service, Looper looper) {
		super(looper);
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		Intent intent = (Intent) msg.obj;
		String action = intent.getAction();
		// A null action falls through to the warning instead of throwing.
		if (action != null
				&& (action.equals(ChatService.ACTION_CONNECT) || action
				.equals(ChatService.ACTION_DISCONNECT))) {
			service.handleIntent(intent);
		} else {
			Log.w(ChatService.TAG, "Unexpected intent: " + action);
		}
	}
}
