/*
 * Links SettingsActivity to the chat service while it is bound. On connection it takes the service
 * from the binder, marks the activity as bound and registers the activity as the service's UI
 * listener. On disconnection it only clears isBound.
 */
package com.android.iman.layout;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.android.iman.chat.ChatBinder;

class SettingsServiceConnection implements ServiceConnection {

	final SettingsActivity activity;
    
    SettingsServiceConnection(SettingsActivity activity) {
        this.activity = activity;
    }

    public void onServiceConnected(ComponentName className, IBinder service) {
	 
    	Log.d(SettingsActivity.TAG, "service connected");
        // The binder must be a ChatBinder, as it is for a service bound within the same process.
        // Any other binder throws ClassCastException.
        ChatBinder binder = (ChatBinder)service;
        activity.chatService = binder.getService();
        activity.isBound = true;
    	if(activity.chatService != null)
    		activity.chatService.setUiListener(activity);
    }

    /**
     * Android calls this when the service's process dies, not on a normal unbind. chatService is
     * left as it is.
     */
    public void onServiceDisconnected(ComponentName name) {
        activity.isBound = false;
    }
}
