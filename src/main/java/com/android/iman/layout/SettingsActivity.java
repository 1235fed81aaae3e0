/*
 * Settings screen inside the navigation drawer: it shows SettingsFragment and keeps the chat
 * service bound while the activity is started. serviceConnection gets this activity; no method
 * here sets isBound to true or assigns chatService, and unbind clears isBound. On logout the bound
 * service is told to disconnect and then stopped.
 */
package com.android.iman.layout;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;

import com.android.iman.chat.ChatService;
import com.android.iman.chat.ServiceCallback;
import com.android.iman.dialogs.AppUtils;
import com.sexyono.android.son.R;

public class SettingsActivity extends NavigationDrawerActivity implements
        ServiceCallback, SettingsHost {

    final static String TAG = SettingsActivity.class.getName();
    boolean isBound; // chat service is bound.
    ChatService chatService;
    SettingsFragment settingsFragment;
    private ServiceConnection serviceConnection = new SettingsServiceConnection(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_container);
        initNavigationDrawer();

        // open settings fragment
        settingsFragment = new SettingsFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, settingsFragment).commit();
    }

    @Override
    protected void onStart() {
        // Binding in onStart and unbinding in onStop keeps the connection tied to the visible
        // lifetime.
        bindChatService();
        super.onStart();
    }

    @Override
    protected void onStop() {
        unbindChatService();
        super.onStop();
    }

    public void bindChatService() {

        final Intent chatServiceIntent = new Intent(this, ChatService.class);

        // If the service is not running it is first started, so it keeps running after this
        // activity unbinds; otherwise it is only bound.
        if (AppUtils.isChatServiceRunning(this))
            bindService(chatServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        else {
            startService(chatServiceIntent);
            bindService(chatServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }

    }

    public void unbindChatService() {
        // Guarding on isBound avoids unbinding a connection that never bound, and clearing it
        // makes repeated calls harmless.
        if (isBound) {
            unbindService(serviceConnection);
            isBound = false;
        }
    }

    @Override
    public void onBackPressed() {

        // Super is not called, so back only saves settings and does not by itself finish the
        // activity.
        settingsFragment.saveSettings();

    }

    @Override
    protected String getScreenName() {
        return getString(R.string.screen_settings);
    }

    @Override
    public void onLogout() {

        // notify chat service
        if (chatService != null && isBound) {
            ChatService.startAction(chatService, "com.android.iman.action.DISCONNECT");
            chatService.stopSelf();
        }

    }

    @Override
    public void onUpdate() {

    }
}
