/*
 * Binder handed to clients that bind to ChatService; getService returns the service instance given
 * at construction.
 */
package com.android.iman.chat;

import android.os.Binder;

public class ChatBinder extends Binder {
	final ChatService service;

	public ChatBinder(ChatService service) {
		super();
		this.service = service;
	}

	public ChatService getService() {
		return service;
	}
}
