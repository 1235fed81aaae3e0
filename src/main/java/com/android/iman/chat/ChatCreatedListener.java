/*
 * Attaches one IncomingMessageListener to each new chat that has no listeners yet, whether the
 * chat was created locally or remotely; null chats are ignored.
 */
package com.android.iman.chat;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;

class ChatCreatedListener implements ChatManagerListener {
	final ChatService service;

	ChatCreatedListener(ChatService service) {
		this.service = service;
	}

	@Override
	public void chatCreated(Chat chat, boolean createdLocally) {
		if (chat == null)
			return;
		// Checking for existing listeners keeps a second listener from being added, which would
		// otherwise process each message twice.
		if (chat.getListeners() == null || chat.getListeners().size() == 0) {
			chat.addMessageListener(new IncomingMessageListener(this));
		}
	}
}
