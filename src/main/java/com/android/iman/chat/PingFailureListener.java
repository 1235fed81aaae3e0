/*
 * Answers a failed Smack ping by having the owning ChatService tear down its connection and
 * schedule a delayed reconnect.
 */
package com.android.iman.chat;

import android.util.Log;

import org.jivesoftware.smackx.ping.PingFailedListener;

class PingFailureListener implements PingFailedListener {

    final ChatService service;

    PingFailureListener(ChatService service) {
        this.service = service;
    }

    @Override
    public void pingFailed() {
        Log.d(ChatService.TAG, "pingFailed");
        service.reconnect();
    }
}
