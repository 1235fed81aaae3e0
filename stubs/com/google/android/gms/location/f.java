/*
 * Stand-in for Play services' LocationServices (obfuscated com.google.android.gms.location.f): a is
 * the location API a client builder adds, b the fused location calls. These hand on to the platform
 * LocationManager: the last location is the newest one any provider knows, and each update is sent
 * to the request's PendingIntent under the extra com.google.android.location.LOCATION.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.m;

import java.util.HashMap;
import java.util.Map;

public class f {
    public static final Api a = new Api("location");
    public static final FusedLocation b = new FusedLocation();

    public static final class FusedLocation {
        static final String KEY_LOCATION = "com.google.android.location.LOCATION";
        private final Map<PendingIntent, LocationListener> listeners = new HashMap<PendingIntent, LocationListener>();

        private static LocationManager manager(m client) {
            return (LocationManager) client.context.getSystemService(Context.LOCATION_SERVICE);
        }

        /** Last known location. */
        public Location a(m client) {
            // Answers whether or not client is connected, where Play services throws
            // IllegalStateException for an unconnected client.
            LocationManager manager = manager(client);
            Location newest = null;
            for (String provider : manager.getAllProviders()) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            return newest;
        }

        /** Requests updates for intent from every provider but the passive one. */
        public synchronized void a(final m client, LocationRequest request, final PendingIntent intent) {
            // Works without a connected client too, unlike Play services, which throws
            // IllegalStateException.
            a(client, intent);
            LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    try {
                        intent.send(client.context, 0, new Intent().putExtra(KEY_LOCATION, location));
                    } catch (PendingIntent.CanceledException e) {
                        Log.w("FusedLocation", "update target cancelled", e);
                    }
                }
            };
            LocationManager manager = manager(client);
            for (String provider : manager.getAllProviders()) {
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    manager.requestLocationUpdates(provider, request.interval, 0f, listener, Looper.getMainLooper());
                }
            }
            listeners.put(intent, listener);
        }

        /** Removes the updates requested for intent. */
        public synchronized void a(m client, PendingIntent intent) {
            LocationListener listener = listeners.remove(intent);
            if (listener != null) {
                manager(client).removeUpdates(listener);
            }
        }
    }
}
