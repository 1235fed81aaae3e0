/*
 * Runnable that ChatService posts with a delay; when run, it restarts the service with
 * ACTION_CONNECT through the service's stored context.
 */
package com.android.iman.chat;

import android.util.Log;

class ReconnectTask implements Runnable {

    final ChatService service;

    ReconnectTask(ChatService service) {
        this.service = service;
    }

    @Override
    public void run() {
        Log.i(ChatService.TAG, "attempting reconnection by issuing intent " + ChatService.ACTION_CONNECT);
        ChatService.startAction(service.context, ChatService.ACTION_CONNECT);
    }
}
