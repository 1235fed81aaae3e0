/*
 * Callbacks for a chat screen: incoming messages, loaded conversation replies with a success flag,
 * and completion.
 */
package com.android.iman.chat;

import java.util.List;

public interface ChatCallback extends ServiceCallback{
	public void onMessageReceived(String fromJid, String messageBody);
	public void onConversationsLoaded(List<ChatIQ> resultIqs, boolean success);
	public void onFinished();
}
