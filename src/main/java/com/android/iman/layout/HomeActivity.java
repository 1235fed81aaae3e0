/*
 * Starts on SearchingMatchFragment; when matches are found showMatches swaps in a
 * MatchSwipeFragment with them, and notifyDeckEmpty returns to searching, so the container
 * alternates between the two. onResume searches again when AppConfig.settingsChanged is set. From
 * onStart to onStop the chat service is started if needed and bound, and unbound on stop. At
 * creation connectGoogleApi checks the platform status, builds the client kept in
 * AppConfig.apiClient, and once a(Bundle) runs, location updates every 15 minutes go to
 * LocationHelper through a PendingIntent also kept in AppConfig.
 */
package com.android.iman.layout;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.android.iman.LocationHelper;
import com.android.iman.api.model.Match;
import com.android.iman.chat.ChatService;
import com.android.iman.chat.ServiceCallback;
import com.android.iman.dialogs.AppConfig;
import com.android.iman.dialogs.AppUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationRequest;
import com.sexyono.android.son.R;

import java.io.Serializable;
import java.util.List;

/**
 * Home: searches for matches, then shows the swipe deck until it runs empty. Keeps the chat
 * service connected and sends location updates to LocationHelper.
 */
public class HomeActivity extends NavigationDrawerActivity implements OnMatchesFoundListener,
        OnDeckEmptyListener, ServiceCallback,
        com.google.android.gms.common.api.o,
        com.google.android.gms.common.api.p {

    static final String TAG = HomeActivity.class.getName();
    ChatService chatService;
    /**
     * Checked before unbinding, because unbinding a connection that is not bound throws
     * IllegalArgumentException; cleared here after unbinding.
     */
    boolean bound;
    private ServiceConnection serviceConnection = new HomeServiceConnection(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_container);
        initNavigationDrawer();

        showSearching();
        connectGoogleApi();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppConfig.currentNavPosition = 1;
        // saved settings (SettingsFragment) change which matches fit: search again
        if (AppConfig.settingsChanged) {
            AppConfig.settingsChanged = false;
            showSearching();
        }
    }

    @Override
    protected void onStart() {
        bindChatService();
        super.onStart();
    }

    @Override
    protected void onStop() {
        unbindChatService();
        super.onStop();
    }

    public void bindChatService() {
        final Intent intent = new Intent(this, ChatService.class);
        // Starting the service as well as binding it keeps it running after unbindChatService in
        // onStop.
        if (!AppUtils.isChatServiceRunning(this))
            startService(intent);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void unbindChatService() {
        if (bound) {
            unbindService(serviceConnection);
            bound = false;
        }
    }

    private void showSearching() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new SearchingMatchFragment()).commit();
    }

    @Override
    public void showMatches(List<Match> matches) {
        MatchSwipeFragment fragment = new MatchSwipeFragment();
        Bundle args = new Bundle();
        // The cast needs a serializable List implementation such as ArrayList; any other throws
        // ClassCastException here.
        args.putSerializable("MATCHES", (Serializable) matches);
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment).commit();
    }

    @Override
    public void notifyDeckEmpty() {
        showSearching();
    }

    @Override
    public void onUpdate() {
    }

    /**
     * Connects the location client kept in AppConfig, or shows the platform's resolution dialog.
     */
    final synchronized void connectGoogleApi() {
        // SUCCESS builds and stores the client; missing, outdated or disabled services show the
        // platform dialog with request code 1; any other status does nothing.
        int status = com.google.android.gms.common.e.a(getApplicationContext());
        if (status == ConnectionResult.SUCCESS) {
            // The client goes in the shared AppConfig field, which a(Bundle) and a(int) below read
            // back.
            AppConfig.apiClient = new com.google.android.gms.common.api.n(this).a((com.google.android.gms.common.api.o) this).a((com.google.android.gms.common.api.p) this).a(com.google.android.gms.location.f.a).b();
            AppConfig.apiClient.b();
        } else if (status == ConnectionResult.SERVICE_MISSING || status == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED || status == ConnectionResult.SERVICE_DISABLED) {
            com.google.android.gms.common.e.a(status, this, 1).show();
        }
    }

    /**
     * Connected: asks for location sources when all are off, and sends updates to LocationHelper.
     */
    @Override
    public void a(Bundle connectionHint) {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The prompt appears only when both the GPS and the network providers are off; the
        // location request below is made either way.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.location_disabled)
                    .setPositiveButton(R.string.location_settings, new LocationSettingsListener(this))
                    .setOnCancelListener(new HomeCancelListener(this))
                    .show();
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across connections
        // instead of creating a second one.
        AppConfig.pendingIntent = PendingIntent.getService(this, 0, new Intent(this, LocationHelper.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        // 15 * 60 * 1000 = 900000 ms, one update every 15 minutes.
        LocationRequest request = LocationRequest.create().setInterval(15 * 60 * 1000);
        com.google.android.gms.location.f.b.a(AppConfig.apiClient, request, AppConfig.pendingIntent);
    }

    @Override
    public void a(int cause) {
        Log.d(TAG, "onConnectionSuspended");
        // Calls the same b() that connectGoogleApi calls right after building the client.
        AppConfig.apiClient.b();
    }

    @Override
    public void a(ConnectionResult connectionResult) {
        // Only logged; no retry and no dialog follow.
        Log.d(TAG, "onConnectionFailed");
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.screen_home);
    }
}
