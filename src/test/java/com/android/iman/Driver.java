package com.android.iman;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.android.iman.api.model.Oauth;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Test support: drives the app under Robolectric as its users do. Loaders and the chat service
 * work on their own threads and post results to the main looper, which Robolectric pauses, so
 * every wait idles it in a bounded loop.
 */
public final class Driver {

    private Driver() {
    }

    /** Creates, starts and resumes the activity the intent names. */
    public static Activity launch(Intent intent) throws Exception {
        // setup() runs create, start, post-create, resume and visible in the order the system
        // uses.
        return Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /** Idles the main looper until the condition holds; fails after 30 seconds. */
    public static void idleUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // Each pass idles the main looper, checks the condition, then sleeps 20 ms so background
        // threads can post. The deadline uses nanoTime, so a change of wall-clock time does not
        // move it.
        for (long end = System.nanoTime() + 30_000_000_000L; ; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so it still passes if it holds on the
            // last pass.
            if (System.nanoTime() > end) {
                fail("timed out waiting for " + what);
            }
        }
    }

    /** Waits for the next activity the app starts and returns its intent. */
    public static Intent nextStarted() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the array keeps the one the
        // lambda saw.
        idleUntil("an activity to start", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The text of a TextView below root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Stores a session as the app does after signing in. */
    public static void storeSession(Oauth session) {
        // commit() writes before returning, so the app finds the tokens as soon as it starts. The
        // key names must match the ones the app reads.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("ACCESS_TOKEN", session.getToken())
                .putString("TOKEN_SECRET", session.getTokenSecret())
                .putString("XMPP_TOKEN", session.getXmppTokenSecret())
                .commit();
    }
}
