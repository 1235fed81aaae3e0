/*
 * Stand-in for Google Analytics v4's screen-view hit builder (obfuscated com.google.android.gms.b.i).
 */
package com.google.android.gms.b;

import java.util.HashMap;
import java.util.Map;

public class i {
    public Map<String, String> a() {
        Map<String, String> hit = new HashMap<String, String>();
        hit.put("&t", "screenview");
        return hit;
    }
}
