/*
 * Callback for a friend's presence or message event, given the friend's state and a type string
 * such as AVAILABLE, UNAVAILABLE or NEW_MESSAGE.
 */
package com.android.iman.chat;

import com.android.iman.model.FriendChatState;

public interface PresenceCallback extends ServiceCallback{
    public void onPresenceChanged(String fromJid,FriendChatState state, String mType);
}
