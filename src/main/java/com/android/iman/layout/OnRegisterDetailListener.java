/*
 * Host activities implement this; RegisterHandler calls it after the access-token request
 * succeeds.
 */
package com.android.iman.layout;

public interface OnRegisterDetailListener {
    void onRegistrationComplete();
}
