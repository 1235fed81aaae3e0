/*
 * Stand-in for Play services' API client (obfuscated com.google.android.gms.common.api.m):
 * b() connects, c() disconnects, d() tells whether it is connected. Connecting checks the service
 * (com.google.android.gms.common.e) and then, on the main thread, calls back each o.a(Bundle) or,
 * on failure, each p.a(ConnectionResult).
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.e;

import java.util.ArrayList;
import java.util.List;

public class m {
    public final Context context;
    final List<o> callbacks = new ArrayList<o>();
    final List<p> failureListeners = new ArrayList<p>();
    final List<String> apis = new ArrayList<String>();
    private volatile boolean connected;

    m(Context context) {
        this.context = context;
    }

    /**
     * A second call while connected reports the connection again, where Play services does nothing
     * for an already connected client.
     */
    public void b() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int status = e.a(context);
                Log.d("ApiClient", "connect " + apis + ": " + status);
                if (status == ConnectionResult.SUCCESS) {
                    connected = true;
                    for (o callback : new ArrayList<o>(callbacks)) {
                        callback.a((Bundle) null);
                    }
                } else {
                    for (p listener : new ArrayList<p>(failureListeners)) {
                        listener.a(new ConnectionResult(status));
                    }
                }
            }
        });
    }

    public void c() {
        connected = false;
    }

    public boolean d() {
        return connected;
    }
}
