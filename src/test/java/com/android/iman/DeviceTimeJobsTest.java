/*
 * Signs a fresh account in through StandIn before each test, opens the splash screen through
 * StartJobsTest.splash and checks the device-time dialog it raises. The first test expects the
 * message to carry the network time and checks that its accept button closes the splash. The
 * second points the time lookup at a host that cannot resolve and expects the generic text
 * instead. Both find the dialog through timeMessage, which idles the main looper until a showing
 * dialog with a message view appears.
 */
package com.android.iman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.android.iman.layout.SplashActivity;
import com.sexyono.android.son.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Device time: the app's own code reads Robolectric's clock (1970) here, so the server answers
 * 11013 (wrong device time) to its signed-in requests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.android.iman")
public class DeviceTimeJobsTest {

    @BeforeClass
    public static void startStandIn() throws Exception {
        StandIn.start();
    }

    @Before
    public void signedIn() throws Exception {
        Driver.storeSession(StandIn.signIn(StartJobsTest.newAccount(), "secret1"));
    }

    @Test
    public void wrongDeviceTimeShowsTheNetworkTime() throws Exception {
        // The message shows the network time to the minute, and that minute can roll over while
        // the splash works. So the clock is read before and after, and either minute is accepted:
        // with 10:59 before and 11:00 after, both texts pass.
        long before = System.currentTimeMillis();
        SplashActivity splash = StartJobsTest.splash(null);
        Dialog dialog = timeMessage();
        long after = System.currentTimeMillis();
        String message = ((TextView) dialog.findViewById(R.id.message)).getText().toString();
        String early = new SimpleDateFormat("HH:mm").format(new Date(before));
        String late = new SimpleDateFormat("HH:mm").format(new Date(after));
        assertTrue(message, message.equals(String.format(splash.getString(R.string.wrong_timestamp_networktime), early))
                || message.equals(String.format(splash.getString(R.string.wrong_timestamp_networktime), late)));
        // Accepting the message must leave the splash finishing, which is checked next.
        dialog.findViewById(R.id.button_accept).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withoutNetworkTimeShowsTheGenericMessage() throws Exception {
        String ntp = System.getProperty("son.ntp.host");
        // Pointing the son.ntp.host property at an unresolvable name makes the network-time lookup
        // fail, so the dialog falls back to the generic text.
        System.setProperty("son.ntp.host", "ntp.invalid"); // a name that never resolves
        try {
            SplashActivity splash = StartJobsTest.splash(null);
            assertEquals(splash.getString(R.string.wrong_timestamp),
                    ((TextView) timeMessage().findViewById(R.id.message)).getText().toString());
        } finally {
            // The old host goes back in finally, so later tests in this JVM use the configured
            // host again even when an assert fails.
            System.setProperty("son.ntp.host", ntp);
        }
    }

    /** The message dialog (the loading dialog comes first while the network time is asked). */
    static Dialog timeMessage() throws Exception {
        Driver.idleUntil("the wrong time message", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.message) != null
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }
}
