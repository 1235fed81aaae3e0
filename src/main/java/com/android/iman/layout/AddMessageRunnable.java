/*
 * Appends one chat message to a fragment's list adapter when run;
 * ChatMessageListFragment.addMessage posts it through runOnUiThread so the adapter only changes on
 * the UI thread.
 */
package com.android.iman.layout;

import com.android.iman.model.ChatMessage;

class AddMessageRunnable implements Runnable{
    final ChatMessageListFragment fragment;
    final ChatMessage message;
    
    AddMessageRunnable(ChatMessageListFragment pFragment, ChatMessage pMessage) {
        fragment = pFragment;
        message = pMessage;
    }
    
    @Override
    public void run() {
        fragment.adapter.addMessage(message);
    }
}
