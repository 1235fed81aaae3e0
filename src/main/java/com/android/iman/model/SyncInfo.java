/*
 * Serializable record of a user id, an unread-message count and a sync time held as a long. The
 * no-argument constructor leaves these null and zero until the setters fill them.
 */
package com.android.iman.model;

import java.io.Serializable;

public class SyncInfo implements Serializable {
    private static final long serialVersionUID = 9185152145686092394L;
    private String idUser;
    private int unreadMessage;
    private long syncDate;

    public SyncInfo() {

    }

    public String getIdUser() {
        return idUser;
    }

    public void setIdUser(String idUser) {
        this.idUser = idUser;
    }

    public int getUnreadMessage() {
        return unreadMessage;
    }

    public void setUnreadMessage(int unreadMessage) {
        this.unreadMessage = unreadMessage;
    }

    public long getSyncDate() {
        return syncDate;
    }

    public void setSyncDate(long syncDate) {
        this.syncDate = syncDate;
    }
}
