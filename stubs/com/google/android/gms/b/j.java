/*
 * Stand-in for Google Analytics v4's event hit builder (obfuscated com.google.android.gms.b.j):
 * a(category), b(action), c(label), then a() gives the hit.
 */
package com.google.android.gms.b;

import java.util.HashMap;
import java.util.Map;

public class j {
    private final Map<String, String> hit = new HashMap<String, String>();

    public j() {
        hit.put("&t", "event");
    }

    public j a(String category) {
        hit.put("&ec", category);
        return this;
    }

    public j b(String action) {
        hit.put("&ea", action);
        return this;
    }

    public j c(String label) {
        hit.put("&el", label);
        return this;
    }

    public Map<String, String> a() {
        return new HashMap<String, String>(hit);
    }
}
