/*
 * Base of ChatCallback and PresenceCallback, with a single general onUpdate notification.
 */
package com.android.iman.chat;

public interface ServiceCallback {
    public void onUpdate();
}
