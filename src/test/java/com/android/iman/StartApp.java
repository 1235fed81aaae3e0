/*
 * Starts the app under Robolectric from its manifest's launch intent and follows each activity it
 * starts, printing every activity and fragment class name the first time it appears. It stops once
 * TutorialActivity has been seen or after a minute. The outer loop launches one intent at a time.
 * The inner loop idles the main looper every 50 ms, records what is on screen and takes the last
 * activity the app started as the next intent to launch. If TutorialActivity never shows up, the
 * assertion fails with the list of screens that were seen.
 */
package com.android.iman;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The start command (mvn -q test -Dtest=StartApp): starts the backend stand-in, then the app as
 * its users do, through the launcher activity of its manifest, and prints each screen it reaches
 * until the first screen of a new user, the tutorial.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @BeforeClass
    public static void startStandIn() throws Exception {
        StandIn.start();
    }

    @Test
    public void startsAtTheTutorial() throws Exception {
        StandIn.useRealClock();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Set<String> screens = new LinkedHashSet<>();
        // Stops when the last activity started nothing, when TutorialActivity was seen, or after
        // 60 s (60_000_000_000 ns) in total; the same deadline also bounds the inner loop.
        for (long end = System.nanoTime() + 60_000_000_000L;
             intent != null && !screens.contains("TutorialActivity") && System.nanoTime() < end; ) {
            Activity activity = Driver.launch(intent);
            // Cleared so the inner loop can tell whether this activity started another one.
            intent = null;
            // quiet is two seconds after this launch; the loop stays on the tutorial at least that
            // long so its fragments get printed before the break.
            for (long quiet = System.nanoTime() + 2_000_000_000L; intent == null && System.nanoTime() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                show(activity.getClass().getSimpleName(), screens);
                List<Fragment> fragments = activity instanceof FragmentActivity
                        ? ((FragmentActivity) activity).getSupportFragmentManager().getFragments() : null;
                // A non-FragmentActivity gives null, which becomes an empty list; the fragment
                // list itself may hold null entries, and those are skipped.
                for (Fragment fragment : fragments == null ? new ArrayList<Fragment>() : fragments) {
                    if (fragment != null) {
                        show(fragment.getClass().getSimpleName(), screens);
                    }
                }
                // Drains every activity started since the last poll and keeps only the last, so
                // when several are started at once the top one is launched next.
                for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                    intent = next;
                }
                if (intent == null && screens.contains("TutorialActivity") && System.nanoTime() > quiet) {
                    break;
                }
                Thread.sleep(50);
            }
        }
        assertTrue(String.valueOf(screens), screens.contains("TutorialActivity"));
    }

    private static void show(String screen, Set<String> screens) {
        // The LinkedHashSet keeps first-seen order for the failure message, and add returns false
        // for a name already seen, so each name is printed once.
        if (screens.add(screen)) {
            System.out.println("screen: " + screen);
        }
    }
}
