package com.android.iman.api.model;

import com.android.iman.model.FriendChatState;

import java.io.Serializable;

/**
 * A mutual match: the other account, plus its chat state, which the chat service fills in.
 */
public class Couple implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private Account account;
    /**
     * transient fields are skipped by Java serialization and by Gson by default, so this comes
     * back null and must be filled in again.
     */
    private transient FriendChatState friendChatState;

    public String getId() {
        return id;
    }

    public Account getAccount() {
        return account;
    }

    public FriendChatState getFriendChatState() {
        return friendChatState;
    }

    public void setFriendChatState(FriendChatState friendChatState) {
        this.friendChatState = friendChatState;
    }
}
