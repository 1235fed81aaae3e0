package com.android.iman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.android.iman.api.model.AppVersion.AppUpdate;
import com.android.iman.api.model.Oauth;
import com.android.iman.dialogs.AppConfig;
import com.android.iman.layout.HomeActivity;
import com.android.iman.layout.LoginActivity;
import com.android.iman.layout.RegisterActivity;
import com.android.iman.layout.SplashActivity;
import com.android.iman.layout.TutorialActivity;
import com.android.iman.layout.VersionActivity;
import com.google.gson.Gson;
import com.sexyono.android.son.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Sign in, forgotten password, update screen and session sign-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {
    /**
     * Counts the users made in this JVM; together with nanoTime it keeps addresses unique in the
     * shared store.
     */
    private static int users;

    @BeforeClass
    public static void startStandIn() throws Exception {
        StandIn.start();
    }

    @After
    public void forgetRoute() {
        // These statics outlive a test, so they are cleared before the next one runs.
        AppConfig.currentRoute = null;
        AppConfig.account = null;
    }

    /** A new account; complete gives it a phone and a photo, so signing in ends on Home. */
    private static String newUser(boolean phone, boolean photo) throws Exception {
        String email = "signin" + (++users) + "." + System.nanoTime() + "@mail.example";
        // Registration alone leaves the account with no phone and no photo. Each is added over
        // REST only when asked for.
        StandIn.register(email, "secret1", "Ana", "01/01/1990", "F", "M", 40.4, -3.7);
        Oauth session = StandIn.signIn(email, "secret1");
        if (phone) {
            // StandIn.call throws on any answer other than 200, so a failed setup step stops the
            // test here.
            StandIn.call("PUT", "account", session, "phone", "+34600000000");
        }
        if (photo) {
            StandIn.call("POST", "account/external_photo", session, "url", "http://website.example/ana.png");
        }
        return email;
    }

    /** The login screen, reached as a user does: the tutorial's login button. */
    private static FragmentActivity loginScreen() throws Exception {
        Activity tutorial = Driver.launch(new Intent(RuntimeEnvironment.getApplication(), TutorialActivity.class));
        tutorial.findViewById(R.id.btn_login).performClick();
        Intent next = Driver.nextStarted();
        // The tutorial's login button must target LoginActivity before it is launched.
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        return (FragmentActivity) Driver.launch(next);
    }

    private static Intent signIn(FragmentActivity login, String email, String password) throws Exception {
        type(login, email, password);
        login.findViewById(R.id.login_btn).performClick();
        // The screen the login leads to: Home for a complete account, RegisterActivity for an
        // incomplete one.
        return Driver.nextStarted();
    }

    private static void type(Activity login, String email, String password) {
        ((EditText) login.findViewById(R.id.login_edit)).setText(email);
        ((EditText) login.findViewById(R.id.pass_edit)).setText(password);
    }

    /** The message of the dialog on screen, once one with a message shows. */
    private static String dialogMessage() throws InterruptedException {
        // A one-slot array, because the lambda cannot assign a local variable.
        String[] text = new String[1];
        Driver.idleUntil("a dialog", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.message);
            // toString() never returns null, so the condition only waits for a message view. The
            // assignment keeps the text read at that moment.
            return message != null && (text[0] = message.getText().toString()) != null;
        });
        return text[0];
    }

    private static String stored(String key) {
        // A missing key reads as the empty string.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, "");
    }

    private static Oauth session(String token, String secret) {
        // Gson fills the token and tokenSecret fields from a JSON literal; the values are inserted
        // without escaping.
        return new Gson().fromJson("{\"token\":\"" + token + "\",\"tokenSecret\":\"" + secret + "\"}", Oauth.class);
    }

    @Test
    public void signInLandsOnHome() throws Exception {
        String email = newUser(true, true);
        Intent home = signIn(loginScreen(), email, "secret1");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The stored token and secret must work as a session on the server.
        assertTrue(StandIn.call("GET", "account", session(stored("ACCESS_TOKEN"), stored("TOKEN_SECRET")))
                .contains(email));
        assertEquals(email, AppConfig.account.getEmail());
    }

    @Test
    public void forgottenPasswordMailsALinkThatSetsANewPassword() throws Exception {
        String email = newUser(true, true);
        FragmentActivity login = loginScreen();
        // The password is left empty, since only the email is needed for the reset.
        type(login, email, "");
        login.findViewById(R.id.forgot_password).performClick();
        // The message includes the address the mail went to.
        assertEquals(login.getString(R.string.toast_forgot_password, email), dialogMessage());
        String link = StandIn.mailedLink(email);
        assertTrue(link, link.contains("#newpassword/"));

        // Opens the mailed link as a VIEW intent aimed at SplashActivity.
        Activity splash = Driver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
        Driver.idleUntil("the new password form", () -> splash.findViewById(R.id.pass_copy_edit) != null);
        ((EditText) splash.findViewById(R.id.pass_edit)).setText("newsecret");
        ((EditText) splash.findViewById(R.id.pass_copy_edit)).setText("newsecret");
        splash.findViewById(R.id.login_btn).performClick();
        // Setting the new password leads straight to Home.
        assertEquals(HomeActivity.class.getName(), Driver.nextStarted().getComponent().getClassName());

        // Cleared so the second sign-in cannot rely on the account already held in memory.
        AppConfig.account = null;
        Intent home = signIn(loginScreen(), email, "newsecret");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void optionalUpdateOpensTheStoreOrResumesTheSession() throws Exception {
        String email = newUser(true, true);
        // The stored session is what the cancel path resumes without typing.
        Driver.storeSession(StandIn.signIn(email, "secret1"));
        Activity version = Driver.launch(new Intent(RuntimeEnvironment.getApplication(), VersionActivity.class)
                .putExtra("VERSION", AppUpdate.OPTIONAL).putExtra("URL_STORE", "http://website.example/store"));
        assertEquals(version.getString(R.string.update_sugestion), dialogMessage());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.button_accept).performClick();
        Intent store = Driver.nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://website.example/store", store.getDataString());

        // The same dialog still answers after accept; cancel leads to login in session mode.
        dialog.findViewById(R.id.button_cancel).performClick();
        Intent session = Driver.nextStarted();
        assertEquals(LoginActivity.class.getName(), session.getComponent().getClassName());
        assertTrue(session.getBooleanExtra("LOGIN_SESION", false));
        // With LOGIN_SESION set, LoginActivity signs in with the stored session and goes Home.
        Driver.launch(session);
        assertEquals(HomeActivity.class.getName(), Driver.nextStarted().getComponent().getClassName());
        assertEquals(email, AppConfig.account.getEmail());
    }

    @Test
    public void mandatoryUpdateCancelGoesToTheDeviceHome() throws Exception {
        Driver.storeSession(StandIn.signIn(newUser(true, true), "secret1"));
        Activity version = Driver.launch(new Intent(RuntimeEnvironment.getApplication(), VersionActivity.class)
                .putExtra("VERSION", AppUpdate.MANDATORY).putExtra("URL_STORE", "http://website.example/store"));
        assertEquals(version.getString(R.string.update_mandatory), dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel).performClick();
        Intent home = Driver.nextStarted();
        // A mandatory update cannot be skipped, so cancel leaves for the device's home screen.
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // Drains every remaining started intent. Each one must also be the home screen, so no app
        // screen was started.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertTrue(next.hasCategory(Intent.CATEGORY_HOME));
        }
    }

    @Test
    public void badInputShowsTheFieldErrorAndSendsNothing() throws Exception {
        FragmentActivity login = (FragmentActivity) Driver.launch(
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        EditText emailField = login.findViewById(R.id.login_edit);
        EditText passwordField = login.findViewById(R.id.pass_edit);
        // An empty email fails even though the password is present.
        type(login, "", "secret1");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(login.getString(R.string.invalid_email), String.valueOf(emailField.getError()));
        // Errors are cleared so that each check reads a fresh one.
        emailField.setError(null);
        // The reset link checks the email in the same way.
        login.findViewById(R.id.forgot_password).performClick();
        assertEquals(login.getString(R.string.invalid_email), String.valueOf(emailField.getError()));
        emailField.setError(null);
        // A valid email with a five-character password fails on the password field, with the
        // invalid_name string, and leaves no error on the email.
        type(login, "ana@mail.example", "12345");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(login.getString(R.string.invalid_name), String.valueOf(passwordField.getError()));
        assertNull(emailField.getError());
        // A condition that is true at once lets pending work run before the checks that follow.
        Driver.idleUntil("idle", () -> true);
        // Neither loader 4 nor loader 5 exists and no dialog appeared, so no request was started.
        assertNull(login.getSupportLoaderManager().getLoader(4));
        assertNull(login.getSupportLoaderManager().getLoader(5));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void wrongPasswordShowsTheLoginErrorAndOtherErrorsTheServersMessage() throws Exception {
        String email = newUser(true, true);
        FragmentActivity login = (FragmentActivity) Driver.launch(
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        type(login, email, "wrong-password");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(login.getString(R.string.error_login), dialogMessage());
        // A failed login stores no token.
        assertEquals("", stored("ACCESS_TOKEN"));
        ShadowDialog.getLatestDialog().dismiss();

        // a stored session the server no longer knows: its own message
        Driver.storeSession(session("gone", "gone"));
        Driver.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("LOGIN_SESION", true));
        // The server's own text is shown, not one of the app's strings.
        assertEquals("Your session is no longer valid.", dialogMessage());
    }

    @Test
    public void incompleteAccountsGoToThePhoneThenTheAvatarStep() throws Exception {
        Intent phone = signIn((FragmentActivity) Driver.launch(
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)), newUser(false, false), "secret1");
        assertEquals(RegisterActivity.class.getName(), phone.getComponent().getClassName());
        assertEquals("MISSING_PHONE", phone.getStringExtra("MISSING_STEP"));
        Intent avatar = signIn((FragmentActivity) Driver.launch(
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)), newUser(true, false), "secret1");
        assertEquals("MISSING_IMAGE", avatar.getStringExtra("MISSING_STEP"));
    }
}
