/*
 * Stand-in for org.jivesoftware.smack.SmackAndroid (Smack's Android start-up hook, init(Context)),
 * which Smack 4.0.7 on Maven Central does not ship. On a JVM Smack configures itself from its own
 * jars; init only makes sure that has run (startup classes such as PingManager loaded) and keeps
 * the application context.
 */
package org.jivesoftware.smack;

import android.content.Context;
import android.util.Log;

public final class SmackAndroid {

    private static SmackAndroid instance;

    private final Context context;

    private SmackAndroid(Context context) {
        this.context = context;
    }

    public static synchronized SmackAndroid init(Context context) {
        if (instance == null) {
            // Loading SmackConfiguration reads smack-config.xml and runs its startup classes.
            Log.i("SmackAndroid", "Smack " + SmackConfiguration.getVersion() + " initialised");
            instance = new SmackAndroid(context.getApplicationContext());
        }
        return instance;
    }
}
