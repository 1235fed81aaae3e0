/*
 * Stand-in for Google Analytics v4's Tracker (obfuscated com.google.android.gms.b.o): a(String) sets
 * the screen name, a(Map) sends a hit. Each hit is kept in hits and logged instead of sent.
 */
package com.google.android.gms.b;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class o {
    private final Map<String, String> config;
    private String screen;
    public final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    o(Map<String, String> config) {
        this.config = config;
    }

    public void a(String screenName) {
        screen = screenName;
    }

    public void a(Map<String, String> params) {
        Map<String, String> hit = new LinkedHashMap<String, String>();
        hit.put("&tid", config.get("ga_trackingId"));
        if (screen != null) {
            hit.put("&cd", screen);
        }
        hit.putAll(params);
        hits.add(hit);
        Log.i("Analytics", "hit " + hit);
    }
}
