/*
 * Binds the chat screen to the chat service. On connect it stores the service, marks the activity
 * bound and registers the activity for UI callbacks. With a couple loaded, a connected service is
 * asked for the history since the last sync, an idle one is told to connect, and one already
 * connecting is left alone. Disconnection only clears the bound flag.
 */
package com.android.iman.layout;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.android.iman.chat.ChatBinder;
import com.android.iman.chat.ChatService;
import com.android.iman.chat.ConnectionState;
import com.android.iman.dialogs.AppUtils;
import com.android.iman.model.SyncInfo;

import java.util.List;

class ChatServiceConnection implements ServiceConnection {
    final CoupleChatActivity activity;

    ChatServiceConnection(CoupleChatActivity pActivity) {
        activity = pActivity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // Bound to the chat service, get its instance from the binder
        Log.d(CoupleChatActivity.TAG, "service connected");
        ChatBinder binder = (ChatBinder) service;
        activity.chatService = binder.getService();
        activity.bound = true;
        if (activity.chatService != null) {
            activity.chatService.setUiListener(activity);
            // Requests the history if the chat is already connected
            if (activity.couple != null) {

                if (activity.chatService.getState() == ConnectionState.AVAILABLE) {
                    List<SyncInfo> lastSyncInfos = activity.loadSyncInfo();
                    // Stays zero, the epoch start, when no sync record exists; otherwise the date
                    // of the first stored record becomes the start point of the request.
                    long lastSyncDate = 0;
                    if (lastSyncInfos != null && lastSyncInfos.size() > 0) {
                        SyncInfo lastSync = lastSyncInfos.get(0);
                        lastSyncDate = lastSync.getSyncDate();
                    }

                    AppUtils.showLoadingDialog(activity);
                    activity.chatService.requestHistory(activity.couple.getAccount()
                            .getChatId(), AppUtils.formatIsoDate(lastSyncDate));
                } else if (activity.chatService.getState() != ConnectionState.CONNECTING) {
                    // Not connected yet, ask the service to connect
                    ChatService.startAction(activity.chatService, "com.android.iman.action.CONNECT");
                }
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The chatService field keeps its last value; bound is the flag the senders check before
        // using it.
        activity.bound = false;
    }
}
