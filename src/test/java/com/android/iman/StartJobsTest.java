/*
 * Tests what the app's launcher activity does on a cold start: the update dialog for the version
 * settings StandIn.start is given, resuming a stored session into Home or a missing registration
 * step, falling back to the tutorial, and links opened through the manifest's browsable filter.
 * Tests launch SplashActivity through splash and read the activities it started from Robolectric's
 * shadow application. Screens that bind ChatService get a service built once per test by
 * launchWithChat, and stopChat destroys it afterwards. AppConfig's static route and account are
 * reset before and after every test.
 */
package com.android.iman;

import static com.android.iman.Driver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.iman.api.model.Account;
import com.android.iman.api.model.Couple;
import com.android.iman.api.model.Oauth;
import com.android.iman.chat.ChatService;
import com.android.iman.dialogs.AppConfig;
import com.android.iman.layout.AccountProfileActivity;
import com.android.iman.layout.AccountProfileEditActivity;
import com.android.iman.layout.AvatarRegisterFragment;
import com.android.iman.layout.CoupleChatActivity;
import com.android.iman.layout.CoupleListActivity;
import com.android.iman.layout.ExternalActivity;
import com.android.iman.layout.HomeActivity;
import com.android.iman.layout.PasswordRecoveryFragment;
import com.android.iman.layout.RegisterActivity;
import com.android.iman.layout.RegisterPhoneFragment;
import com.android.iman.layout.SplashActivity;
import com.android.iman.layout.TutorialActivity;
import com.google.gson.Gson;
import com.sexyono.android.son.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * App start: version check, session resume or tutorial, and deep links, each from a cold start of
 * the launcher activity.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @BeforeClass
    public static void startStandIn() throws Exception {
        StandIn.start();
    }

    /**
     * Static so the static helpers can reach it; null until the first launchWithChat of a test,
     * and set back to null by stopChat.
     */
    static ChatService chat;

    /**
     * Runs before each test, and stopChat runs it again afterwards, so AppConfig's static state
     * does not carry over between tests.
     */
    @Before
    public void coldStart() {
        // what a new process has: no pending route, no account
        AppConfig.currentRoute = null;
        AppConfig.account = null;
    }

    @After
    public void stopChat() {
        // Null when the test launched no screen through launchWithChat.
        if (chat != null) {
            chat.onDestroy();
            chat = null;
        }
        coldStart(); // leaves no route for the next test class
    }

    // ---- version check

    @Test
    public void optionalUpdateOffersLaterThenGoesOn() throws Exception {
        // The test expects a newer version with no minimum to give the optional message, and its
        // cancel button to let the start go on to the tutorial, since no session is stored.
        StandIn.start("version=1.1");
        SplashActivity splash = splash(null);
        DialogFragment dialog = versionDialog(splash);
        assertEquals(splash.getString(R.string.update_sugestion), text(dialog.getView(), R.id.message));
        dialog.getView().findViewById(R.id.button_cancel).performClick();
        assertTutorial(started());
    }

    @Test
    public void mandatoryUpdateBelowMinimumOrBlockedOpensTheStore() throws Exception {
        // Two cases that must both give the mandatory message: one sets versionMin, the other
        // versionsBlocked. Each case does a fresh StandIn.start and a fresh splash.
        for (String[] options : new String[][] {{"version=2.0", "versionMin=1.5"},
                {"version=2.0", "versionsBlocked=0.9,1.0"}}) {
            StandIn.start(options[0], options[1], "storeUrl=http://store.example/son");
            SplashActivity splash = splash(null);
            DialogFragment dialog = versionDialog(splash);
            assertEquals(splash.getString(R.string.update_mandatory), text(dialog.getView(), R.id.message));
            dialog.getView().findViewById(R.id.button_accept).performClick();
            // Read right after the click, so the VIEW intent for storeUrl is the next started
            // activity.
            Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("http://store.example/son", store.getDataString());
            dialog.getView().findViewById(R.id.button_cancel).performClick();
            // Cancel on a mandatory update must finish the splash, leaving no way into the app.
            assertTrue(splash.isFinishing());
        }
    }

    // ---- session resume or tutorial

    @Test
    public void withoutTokensOpensTheTutorial() throws Exception {
        StandIn.start();
        assertTutorial(started());
    }

    @Test
    public void storedSessionOfACompleteAccountOpensHome() throws Exception {
        StandIn.start();
        // F and M go to newAccount's genre and lookingFor; complete adds a phone and a photo, so
        // no registration step is left.
        Oauth session = complete(newAccount("F", "M"));
        Driver.storeSession(session);
        Intent home = started();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The stored token must stay in the default prefs under ACCESS_TOKEN.
        assertEquals(session.getToken(), prefs("ACCESS_TOKEN"));
        // Home is launched through launchWithChat because it binds the chat service, and it must
        // not finish itself.
        assertFalse(launchWithChat(home).isFinishing());
    }

    @Test
    public void storedSessionAsksForAMissingPhoneThenAMissingPhoto() throws Exception {
        StandIn.start();
        // Signed in without phone or photo, so the phone step comes first. After the phone is set
        // through the backend, a second cold start must ask for the photo.
        Oauth session = StandIn.signIn(newAccount(), "secret1");
        Driver.storeSession(session);
        assertStep(started(), "MISSING_PHONE", RegisterPhoneFragment.class);
        StandIn.call("PUT", "account", session, "phone", "+56911112222");
        assertStep(started(), "MISSING_IMAGE", AvatarRegisterFragment.class);
    }

    @Test
    public void expiredTokenClearsItAndOpensTheTutorial() throws Exception {
        StandIn.start();
        // A made-up session; the splash must clear both prefs to the empty string rather than
        // leave the old values or remove the keys.
        Driver.storeSession(new Gson().fromJson("{\"token\":\"old\",\"tokenSecret\":\"old\"}", Oauth.class));
        assertTutorial(started());
        assertEquals("", prefs("ACCESS_TOKEN"));
        assertEquals("", prefs("TOKEN_SECRET"));
    }

    // ---- deep links

    @Test
    public void linkWithoutHashOpensTheExternalPage() throws Exception {
        StandIn.start();
        // A link with no # part goes to ExternalActivity, whose WebView must load the very same
        // URL.
        Intent external = started("http://website.example/terms");
        assertEquals(ExternalActivity.class.getName(), external.getComponent().getClassName());
        ExternalActivity page = (ExternalActivity) Driver.launch(external);
        assertEquals("http://website.example/terms",
                shadowOf((WebView) page.findViewById(R.id.content_web)).getLastLoadedUrl());
    }

    @Test
    public void validateMailLinkSignsInAndValidates() throws Exception {
        StandIn.start();
        String email = newAccount();
        String link = StandIn.mailedLink(email);
        // Opening the mailed link must sign in: AppConfig.account is set and a token is stored.
        // With no phone yet, it lands on the phone step.
        assertTrue(link, link.contains("#validatemail/"));
        assertStep(started(link), "MISSING_PHONE", RegisterPhoneFragment.class);
        assertEquals(email, AppConfig.account.getEmail());
        assertFalse(prefs("ACCESS_TOKEN").isEmpty());
    }

    @Test
    public void newPasswordLinkSetsTheNewPassword() throws Exception {
        StandIn.start();
        String email = newAccount();
        // The recovery request makes the backend mail the new-password link that mailedLink then
        // reads.
        StandIn.call("POST", "account/recover_password", null, "email", email);
        SplashActivity splash = splash(StandIn.mailedLink(email));
        Fragment[] recovery = new Fragment[1];
        // Single-element array so the lambda can hand back the fragment it found; the condition
        // holds once the content fragment is a PasswordRecoveryFragment.
        Driver.idleUntil("the new password screen", () -> (recovery[0] = splash.getSupportFragmentManager()
                .findFragmentById(android.R.id.content)) instanceof PasswordRecoveryFragment);
        View view = recovery[0].getView();
        EditText password = (EditText) view.findViewById(R.id.pass_edit);
        password.setText("newsecret");
        ((EditText) view.findViewById(R.id.pass_copy_edit)).setText("newsecreT");
        view.findViewById(R.id.login_btn).performClick();
        assertNotNull(password.getError()); // the copy differs: nothing is sent
        ((EditText) view.findViewById(R.id.pass_copy_edit)).setText("newsecret");
        view.findViewById(R.id.login_btn).performClick();
        // With matching copies the password is sent and the user, now signed in, lands on the
        // phone step. Signing in with newsecret afterwards shows the backend took it.
        assertStep(lastStarted(), "MISSING_PHONE", RegisterPhoneFragment.class);
        assertNotNull(StandIn.signIn(email, "newsecret").getToken());
    }

    @Test
    public void notificationLinksOpenTheirScreensAfterSignIn() throws Exception {
        StandIn.start();
        Account ana = newAccount("F", "M"), ben = newAccount("M", "F");
        Oauth anaSession = complete(ana), benSession = complete(ben);
        // Both sides confirm; the second confirmation returns the Couple whose id the chat link
        // uses.
        StandIn.call("PUT", "matches/" + ben.getId(), anaSession, "confirmed", "true");
        String couple = new Gson().fromJson(StandIn.call("PUT", "matches/" + ana.getId(), benSession,
                "confirmed", "true"), Couple.class).getId();
        Driver.storeSession(anaSession);

        // #matches opens the couple list on top of Home.
        assertFalse(launchWithChat(linkedScreen("#matches", CoupleListActivity.class)).isFinishing());

        // #chat/<id> also opens the list, carrying COUPLE_ID. The list must then start
        // CoupleChatActivity with the Couple as an extra. Meanwhile nextStartedWithChat passes
        // ChatService the commands the list starts it with.
        Intent list = linkedScreen("#chat/" + couple, CoupleListActivity.class);
        assertEquals(couple, list.getStringExtra("COUPLE_ID"));
        launchWithChat(list);
        Intent chatScreen = nextStartedWithChat();
        assertEquals(CoupleChatActivity.class.getName(), chatScreen.getComponent().getClassName());
        assertEquals(couple, ((Couple) chatScreen.getSerializableExtra("COUPLE")).getId());

        // #editprofile opens the profile with the signed-in account in USER, and the profile must
        // go on to start the edit screen.
        Intent profile = linkedScreen("#editprofile", AccountProfileActivity.class);
        assertEquals(ana.getEmail(), ((Account) profile.getSerializableExtra("USER")).getEmail());
        launchWithChat(profile);
        assertEquals(AccountProfileEditActivity.class.getName(), Driver.nextStarted().getComponent().getClassName());
    }

    @Test
    public void invalidLinkShowsTheInvalidLinkMessageAndFinishes() throws Exception {
        StandIn.start();
        // A validatemail code that no mail in this test produced; a dialog with the invalid-link
        // text must appear, and accepting it finishes the splash.
        SplashActivity splash = splash("http://website.example/#validatemail/0000");
        Driver.idleUntil("the invalid link message", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.toast_invalid_link),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.button_accept).performClick();
        assertTrue(splash.isFinishing());
    }

    // ---- helpers

    /** Starts the launcher activity, or with a link the activity the manifest opens it with. */
    static SplashActivity splash(String link) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // With a link, builds a browsable VIEW intent limited to the app's package and resolves it
        // against the manifest's filters. The intent is then pinned to the activity found, as a
        // browser launch would be. resolveActivity gives null when no filter matches, so that case
        // fails here with a NullPointerException.
        if (link != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
                    .setPackage(app.getPackageName());
            android.content.pm.ActivityInfo target = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
            intent.setClassName(target.packageName, target.name);
        }
        // Throws ClassCastException if the intent resolves to an activity other than
        // SplashActivity.
        return (SplashActivity) Driver.launch(intent);
    }

    /**
     * started() and started(link) cold-start the splash and return the last activity it started.
     */
    static Intent started() throws Exception {
        splash(null);
        return lastStarted();
    }

    static Intent started(String link) throws Exception {
        splash(link);
        return lastStarted();
    }

    /** The last of the activities the app starts next (a task stack starts several at once). */
    static Intent lastStarted() throws Exception {
        List<Intent> stack = startedStack();
        // The top of the stack: for Home with a RegisterActivity above it, this is the
        // RegisterActivity intent.
        return stack.get(stack.size() - 1);
    }

    static List<Intent> startedStack() throws Exception {
        List<Intent> stack = new ArrayList<>();
        // After the reverse, index 0 is the bottom of the task stack (Home in linkedScreen) and
        // the last index is the screen on top.
        stack.add(Driver.nextStarted());
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            stack.add(next);
        }
        Collections.reverse(stack); // Robolectric hands the latest first
        return stack;
    }

    /** Launches a screen that binds the chat service, with the service running as the system runs it. */
    static Activity launchWithChat(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Built and created once per test, then registered so every bindService to its component
        // gets the binder from onBind. stopChat destroys it.
        if (chat == null) {
            Intent service = new Intent(app, ChatService.class);
            chat = Robolectric.buildService(ChatService.class, service).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(service.getComponent(), chat.onBind(service));
        }
        return Driver.launch(intent);
    }

    /** The next activity started, handing the chat service the commands the app starts it with. */
    static Intent nextStartedWithChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] next = new Intent[1];
        Driver.idleUntil("an activity to start", () -> {
            // Each poll first drains the started services and passes each one with an action to
            // onStartCommand (flags 0, start id 1), since Robolectric records startService calls
            // without running them. Only then does it check for a started activity.
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                if (i.getAction() != null) { // binding intents are listed too
                    chat.onStartCommand(i, 0, 1);
                }
            }
            return (next[0] = shadowOf(app).getNextStartedActivity()) != null;
        });
        return next[0];
    }

    /** Opens the link signed in: Home comes first, then the screen of the link, which it returns. */
    static Intent linkedScreen(String link, Class<? extends Activity> screen) throws Exception {
        // Opened while signed in, a link puts Home at the bottom and the link's screen on top;
        // both ends of the stack are checked.
        splash("http://website.example/" + link);
        List<Intent> stack = startedStack();
        assertEquals(HomeActivity.class.getName(), stack.get(0).getComponent().getClassName());
        Intent last = stack.get(stack.size() - 1);
        assertEquals(screen.getName(), last.getComponent().getClassName());
        return last;
    }

    static DialogFragment versionDialog(FragmentActivity activity) throws Exception {
        DialogFragment[] dialog = new DialogFragment[1];
        // The dialog counts only once it has a view, because the tests read its message and click
        // its buttons; "mydialog" is the tag it is looked up by.
        Driver.idleUntil("the version dialog", () -> (dialog[0] = (DialogFragment) activity
                .getSupportFragmentManager().findFragmentByTag("mydialog")) != null && dialog[0].getView() != null);
        return dialog[0];
    }

    static void assertTutorial(Intent intent) throws Exception {
        assertEquals(TutorialActivity.class.getName(), intent.getComponent().getClassName());
        TutorialActivity tutorial = (TutorialActivity) Driver.launch(intent);
        // The tutorial must have three pages, three indicator children and both sign-in and
        // register buttons wired.
        assertEquals(3, ((ViewPager) tutorial.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(3, ((ViewGroup) tutorial.findViewById(R.id.indicator)).getChildCount());
        assertTrue(tutorial.findViewById(R.id.btn_login).hasOnClickListeners());
        assertTrue(tutorial.findViewById(R.id.btn_register).hasOnClickListeners());
    }

    static void assertStep(Intent intent, String step, Class<? extends Fragment> screen) throws Exception {
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        // The step arrives in the MISSING_STEP extra, and the matching fragment must be in
        // fragment_container.
        assertEquals(step, intent.getStringExtra("MISSING_STEP"));
        RegisterActivity register = (RegisterActivity) Driver.launch(intent);
        assertTrue(screen.isInstance(register.getSupportFragmentManager().findFragmentById(R.id.fragment_container)));
    }

    static String prefs(String key) {
        // Null for a key never written; the tests expect the empty string after a session is
        // cleared.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, null);
    }

    /** A new account, signed up as the register screen does (password secret1), without phone or photo. */
    static Account newAccount(String genre, String lookingFor) throws Exception {
        // An 8-hex-digit random local part, so each call almost surely gets an address not yet
        // registered.
        String email = "u" + UUID.randomUUID().toString().substring(0, 8) + "@mail.example";
        return StandIn.register(email, "secret1", "Ana", "01/02/1990", genre, lookingFor, -33.45, -70.66);
    }

    static String newAccount() throws Exception {
        // For callers that only need the email, to sign in or read mailed links themselves.
        return newAccount("F", "M").getEmail();
    }

    /** Gives the account a phone and a photo; returns a session of it. */
    static Oauth complete(Account account) throws Exception {
        // Signs in with secret1, the password newAccount registers, so it works only for accounts
        // made there.
        Oauth session = StandIn.signIn(account.getEmail(), "secret1");
        StandIn.call("PUT", "account", session, "phone", "+56911112222");
        StandIn.call("POST", "account/external_photo", session, "url", "http://website.example/ana.png");
        return session;
    }
}
