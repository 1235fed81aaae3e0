/*
 * Serializable bean for one friend's chat state: whether the user is new, a list of session
 * strings, a chat id and an unread-message count. The no-argument constructor leaves these false,
 * null and zero until they are set.
 */
package com.android.iman.model;

import java.io.Serializable;
import java.util.List;

public class FriendChatState implements Serializable {

    private static final long serialVersionUID = 5745515987301604086L;
    private boolean newUser;
    private List<String> sessions;
    private String chatId;
    private int unreadMessages;

    public FriendChatState() {

    }

    public boolean isNewUser() {
        return newUser;
    }

    public void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }


    public List<String> getSessions() {
        return sessions;
    }

    /**
     * The list is stored as passed, not copied.
     */
    public void setSessions(List<String> sessions) {
        this.sessions = sessions;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public int getUnreadMessages() {
        return unreadMessages;
    }

    public void setUnreadMessages(int unreadMessages) {
        this.unreadMessages = unreadMessages;
    }

}
