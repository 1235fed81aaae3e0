/*
 * On binding to the chat service, stores it, marks the couple list screen bound, registers it for
 * UI callbacks and restarts loader 10 with a tokenized request for the couples URL, showing the
 * loading dialog meanwhile. Unbinding only clears the bound flag.
 */
package com.android.iman.layout;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.iman.chat.ChatBinder;
import com.android.iman.dialogs.AppConfig;
import com.android.iman.dialogs.AppUtils;

class CoupleListServiceConnection implements ServiceConnection{
    
    final CoupleListActivity activity;
    
    CoupleListServiceConnection(CoupleListActivity activity){
        this.activity = activity;
    }
    
    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.bound = false;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Bound to the chat service, get its instance from the binder
        Log.d(CoupleListActivity.TAG, "service connected");
        ChatBinder binder = (ChatBinder) service;
        activity.chatService = binder.getService();
        activity.bound = true;
        // A null service leaves bound set to true but starts no load.
        if (activity.chatService != null) {
            activity.chatService.setUiListener(activity);
            Bundle args = new Bundle();
            args.putParcelable("ARGS_URI", Uri.parse(AppConfig.COUPLES_URL));
            args.putParcelable("ARGS_PARAMS", new Bundle());
            args.putBoolean("ARGS_TOKENIZED", true);
            AppUtils.showLoadingDialog(activity);
            // restartLoader, unlike initLoader, discards any earlier load, so every new binding
            // fetches the couples again.
            activity.getSupportLoaderManager().restartLoader(
            10, args, activity);
        }
    }
}
