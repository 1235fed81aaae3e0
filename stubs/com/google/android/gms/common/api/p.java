/*
 * Stand-in for Play services' connection-failed listener (obfuscated com.google.android.gms.common.api.p).
 */
package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;

public interface p {
    void a(ConnectionResult result);
}
