/*
 * Stand-in for Play services' API token that a client builder adds (here only the location API,
 * com.google.android.gms.location.f.a).
 */
package com.google.android.gms.common.api;

public final class Api {
    final String name;

    public Api(String name) {
        this.name = name;
    }
}
