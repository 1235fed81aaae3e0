/*
 * Connection states the service tracks; PresenceKeepAlive sets AVAILABLE and stops once the state
 * is DISCONNECT.
 */
package com.android.iman.chat;

public enum  ConnectionState {
    DISCONNECT,CONNECTING,IDLE, AVAILABLE
}
