/*
 * Stand-in for Google Analytics v4's entry point (obfuscated com.google.android.gms.b.e):
 * a(Context) gives the analytics instance, a(xmlRes) a tracker configured from a tracker XML file.
 */
package com.google.android.gms.b;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class e {
    private final Context context;

    private e(Context context) {
        this.context = context.getApplicationContext();
    }

    public static e a(Context context) {
        // Gives a new instance on each call, where Play services always hands back one shared
        // instance.
        return new e(context);
    }

    /** A tracker whose settings are the named entries (string, bool, integer) of the XML file. */
    public o a(int xmlRes) {
        Map<String, String> config = new HashMap<String, String>();
        XmlResourceParser parser = context.getResources().getXml(xmlRes);
        try {
            String name = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    name = parser.getAttributeValue(null, "name");
                } else if (event == XmlPullParser.TEXT && name != null) {
                    config.put(name, parser.getText().trim());
                    name = null;
                }
            }
        } catch (Exception ex) {
            Log.w("Analytics", "unreadable tracker configuration", ex);
        } finally {
            parser.close();
        }
        return new o(config);
    }
}
