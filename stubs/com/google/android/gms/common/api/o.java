/*
 * Stand-in for Play services' connection callbacks (obfuscated com.google.android.gms.common.api.o):
 * a(Bundle) connected, a(int) connection suspended.
 */
package com.google.android.gms.common.api;

import android.os.Bundle;

public interface o {
    void a(Bundle connectionHint);

    void a(int cause);
}
