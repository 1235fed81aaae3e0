/*
 * Stand-in for Play services' API client builder (obfuscated com.google.android.gms.common.api.n):
 * a(...) adds callbacks, failure listeners and APIs, b() builds the client.
 */
package com.google.android.gms.common.api;

import android.content.Context;

public class n {
    private final m client;

    public n(Context context) {
        client = new m(context.getApplicationContext());
    }

    public n a(o callbacks) {
        client.callbacks.add(callbacks);
        return this;
    }

    public n a(p listener) {
        client.failureListeners.add(listener);
        return this;
    }

    public n a(Api api) {
        client.apis.add(api.name);
        return this;
    }

    public m b() {
        return client;
    }
}
