/*
 * Routes each incoming message that has a body by the sender's bare address. A message from the
 * open chat clears the unread count and goes straight to a ChatCallback UI. Any other message
 * raises a known friend's unread count, tells a PresenceCallback UI with NEW_MESSAGE, and updates
 * notifications.
 */
package com.android.iman.chat;

import com.android.iman.dialogs.AppConfig;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;

class IncomingMessageListener implements MessageListener {
	final ChatCreatedListener parent;

	IncomingMessageListener(ChatCreatedListener parent) {
		this.parent = parent;
	}

	@Override
	public void processMessage(Chat chat, Message message) {
		if (message.getBody() == null)
			return;
		// The bare address drops the resource, so user@host/phone becomes user@host, which matches
		// friend entries and the active chat id.
		String from = StringUtils.parseBareAddress(message.getFrom());
		int index = parent.service.indexOfFriend(from);
		// message belongs to the chat currently open
		if (from.equals(AppConfig.activeChatId)) {
			// A couple made since login has no friend state yet.
			if (index != -1)
				parent.service.friendStates.get(index).setUnreadMessages(0);
			parent.service.setUnreadCount(from, 0);
			if (parent.service.uiListener instanceof ChatCallback)
				((ChatCallback) parent.service.uiListener).onMessageReceived(from,message.getBody());
			return;
		}
		// A sender missing from the friend list gets no unread count, only a notification.
		if (index != -1) {
			int oldUnreadMessages = parent.service.friendStates.get(index).getUnreadMessages();
			parent.service.friendStates.get(index).setUnreadMessages(oldUnreadMessages + 1);
			// For example, 2 unread become 3, both in the friend state and in the service's stored
			// count.
			parent.service.setUnreadCount(from,oldUnreadMessages + 1);
			if (parent.service.uiListener instanceof PresenceCallback) {
				((PresenceCallback) parent.service.uiListener).onPresenceChanged(from, parent.service.friendStates.get(index), "NEW_MESSAGE");
			}
		}
		parent.service.updateNotifications(from);
	}
}
