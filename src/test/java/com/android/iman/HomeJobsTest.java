/*
 * Drives HomeActivity for accounts made through StandIn and checks it against the server's view of
 * matches and couples. Each test builds people with person and opens Home for one of them with
 * home, which stores the session, sets AppConfig.account and binds a ChatService built here. It
 * then waits on the fragment in the container: SearchingMatchFragment while searching,
 * MatchSwipeFragment with the deck once matches arrive. Votes go in through buttons, flings and
 * the profile screen, and are read back with matches and StandIn.call. close tears the activity
 * and chat service down after each test, and runServices plays the services the app starts.
 */
package com.android.iman;

import static com.android.iman.Driver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.android.iman.api.RESTService;
import com.android.iman.api.model.Account;
import com.android.iman.api.model.Couple;
import com.android.iman.api.model.Match;
import com.android.iman.api.model.Oauth;
import com.android.iman.chat.ChatService;
import com.android.iman.dialogs.AppConfig;
import com.android.iman.layout.CoupleChatActivity;
import com.android.iman.layout.HomeActivity;
import com.android.iman.layout.MatchProfileActivity;
import com.android.iman.layout.MatchSwipeFragment;
import com.android.iman.layout.SearchingMatchFragment;
import com.android.iman.layout.TutorialActivity;
import com.google.gson.Gson;
import com.lorentzos.flingswipe.SwipeFlingAdapterView;
import com.sexyono.android.son.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Home: searching for matches, the swipe deck, a match's profile and location updates, signed in
 * through HomeActivity as sign-in opens it. Each test's accounts live in a spot of their own and
 * look 10 km around, so they only meet each other in the shared stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    static class Person {
        /**
         * The account as the server returns it after setup; its id is what match lists, cards and
         * couples are compared with.
         */
        Account account;
        /**
         * The signed-in session that every StandIn call for this person is made with.
         */
        Oauth session;
    }

    final Application app = RuntimeEnvironment.getApplication();
    /** This test's spot, a degree of longitude (some 80 km) east of the last test's in this JVM. */
    final double lat = -45, lon = -170 + nextSpot();
    /**
     * Set by home and torn down by close; null when a test never opened Home.
     */
    ActivityController<HomeActivity> controller;
    ChatService chat;

    /**
     * Hands out 0, 1, 2 and so on through the home.spots system property, which lives as long as
     * the JVM. Each new HomeJobsTest instance therefore gets the next number and a longitude one
     * degree further east: the first sits at -170, the third at -168.
     */
    static int nextSpot() {
        int spot = Integer.getInteger("home.spots", 0);
        System.setProperty("home.spots", String.valueOf(spot + 1));
        return spot;
    }

    @BeforeClass
    public static void startStandIn() throws Exception {
        StandIn.start();
    }

    @After
    public void close() {
        // Pausing, stopping and destroying in this order ends the activity's lifecycle as the
        // system would, so the next test does not start with this Home still live.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // The service was created by hand in home, so only this call destroys it.
        if (chat != null) {
            chat.onDestroy();
        }
    }

    /** An account with a phone and a photo, km north of this test's spot, that looks 10 km around. */
    Person person(String name, String genre, String looking, double km) throws Exception {
        Person p = new Person();
        // nanoTime makes the address unique, so the same names in several tests register separate
        // accounts.
        String email = name.toLowerCase() + System.nanoTime() + "@mail.example";
        // One degree of latitude is about 111.2 km, so km / 111.2 moves the account km north; 3 km
        // adds about 0.027 degrees.
        StandIn.register(email, "secret1", name, "01/02/1990", genre, looking, lat + km / 111.2, lon);
        p.session = StandIn.signIn(email, "secret1");
        // Setting these before reading the account back means account already holds the phone,
        // distance and the description the profile screen shows.
        StandIn.call("PUT", "account", p.session, "phone", "600100200", "distance", "10",
                "description", name + " likes hiking");
        // The photo URL points at the configured API's photos path, so cards and profiles have one
        // picture to show.
        StandIn.call("POST", "account/external_photo", p.session, "url", System.getProperty("son.api.url") + "photos/0");
        p.account = StandIn.account(p.session);
        return p;
    }

    static void like(Person from, Person to) throws Exception {
        // Sends from's yes vote for to straight to the server, outside the app's screens.
        StandIn.call("PUT", "matches/" + to.account.getId(), from.session, "confirmed", "true");
    }

    static Match[] matches(Person p) throws Exception {
        // Parses the server's match list for p; tests use its length to see whether a vote removed
        // a match or a new position made one.
        return new Gson().fromJson(StandIn.call("GET", "matches", p.session), Match[].class);
    }

    /** Home as sign-in opens it for this person (session stored, account held), chat service bound. */
    HomeActivity home(Person p) {
        // Session and account go in first because Home is meant to start as sign-in leaves things.
        Driver.storeSession(p.session);
        AppConfig.account = p.account;
        chat = Robolectric.buildService(ChatService.class).create().get();
        // Registering the service's binder makes the activity's bindService receive this instance,
        // so tests share the same ChatService that close destroys.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ChatService.class),
                chat.onBind(new Intent(app, ChatService.class)));
        // The flags match how sign-in starts Home; setup runs create, start and resume.
        controller = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)).setup();
        return controller.get();
    }

    static Fragment screen(Activity home) {
        // Returns whichever fragment fills the container, which is how tests tell searching from
        // the deck.
        return ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static SwipeFlingAdapterView deck(Activity home) throws InterruptedException {
        // Both checks are needed: the swipe fragment can be in place before its layout holds the
        // frame view.
        Driver.idleUntil("the deck", () -> screen(home) instanceof MatchSwipeFragment
                && home.findViewById(R.id.frame) != null);
        return (SwipeFlingAdapterView) home.findViewById(R.id.frame);
    }

    /** Lets animations (a card flying off) run to their end. */
    static void settle() {
        // Idling the main looper for a second of its clock lets delayed work, such as a card's
        // exit animation, run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /** Swipes the top card off as a user's swipe ends. */
    static void fling(SwipeFlingAdapterView deck, boolean right) {
        // selectRight and selectLeft end the gesture as a full swipe would, without sending touch
        // events.
        if (right) {
            deck.getTopCardListener().selectRight();
        } else {
            deck.getTopCardListener().selectLeft();
        }
        // settle follows so the card is gone before the caller checks the deck.
        settle();
    }

    static Dialog coupleDialog() throws InterruptedException {
        // The couple dialog is told apart from other dialogs by its chat button.
        Driver.idleUntil("the couple dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.button_chat) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Opens the top card's profile from its info button. */
    static ShadowActivity.IntentForResult openProfile(Activity home) throws InterruptedException {
        home.findViewById(R.id.info).performClick();
        // The array lets the lambda hand its result out; each poll of the shadow activity pops one
        // started-for-result intent.
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        Driver.idleUntil("the profile", () -> (next[0] = shadowOf(home).getNextStartedActivityForResult()) != null);
        // The request's intent is launched as the profile later and is needed again to route its
        // result back.
        assertEquals(MatchProfileActivity.class.getName(), next[0].intent.getComponent().getClassName());
        return next[0];
    }

    /** Hands the profile's answer back to Home, as the system does when the profile closes. */
    static void returnTo(Activity home, ShadowActivity.IntentForResult request, Activity profile) {
        // The profile must have finished itself, since only then would the system return its
        // result code and intent to Home.
        assertTrue(profile.isFinishing());
        shadowOf(home).receiveResult(request.intent, shadowOf(profile).getResultCode(),
                shadowOf(profile).getResultIntent());
    }

    /**
     * Wakes each wait of the searching screen's retry timer as if its time had passed, until the
     * condition holds; returns how many waits it woke.
     */
    static int wakeTimerUntil(Activity home, String what, BooleanSupplier condition) throws Exception {
        // The retry timer thread is read from the fragment's private waitThread field by
        // reflection, since no view exposes it.
        Field timer = SearchingMatchFragment.class.getDeclaredField("waitThread");
        timer.setAccessible(true);
        // Threads already woken are remembered, so each one is woken at most once and the count
        // equals the number of distinct waits.
        Set<Thread> woken = new HashSet<>();
        Driver.idleUntil(what, () -> {
            try {
                // The field is read again on every pass, because a new thread may replace it after
                // each wait and on the deck screen there is no fragment to read.
                Thread t = screen(home) instanceof SearchingMatchFragment ? (Thread) timer.get(screen(home)) : null;
                if (t != null) {
                    // notifyAll needs the thread's monitor held. It is sent only while the thread
                    // is in a timed wait, so a thread that is still running is left alone until a
                    // later pass.
                    synchronized (t) {
                        if (t.getState() == Thread.State.TIMED_WAITING && woken.add(t)) {
                            t.notifyAll();
                        }
                    }
                }
            } catch (IllegalAccessException e) {
                // Reflection failures surface as test failures rather than being swallowed.
                throw new AssertionError(e);
            }
            return condition.getAsBoolean();
        });
        // For example, four timer threads each woken once give 4, as the first test expects before
        // the no-match text.
        return woken.size();
    }

    @Test
    public void searchingRetriesOnTheTimerThenOffersRetryWhichFindsTheDeck() throws Exception {
        // Ana is alone in her spot, so every search the timer fires finds nothing.
        Person ana = person("Ana", "F", "M", 0);
        HomeActivity home = home(ana);
        assertTrue(screen(home) instanceof SearchingMatchFragment);
        assertEquals(app.getString(R.string.searching_for_match), text(home, R.id.searching_label));

        int waits = wakeTimerUntil(home, "no match",
                () -> text(home, R.id.searching_label).equals(app.getString(R.string.not_match_found)));
        // Four timed waits pass before the screen gives up and shows its retry button.
        assertEquals(4, waits);
        assertEquals(View.VISIBLE, home.findViewById(R.id.retry).getVisibility());

        // Bruno is made only now, 2 km north and looking for women, so only the retry can find
        // him.
        Person bruno = person("Bruno", "M", "F", 2);
        home.findViewById(R.id.retry).performClick();
        assertEquals(app.getString(R.string.searching_for_match), text(home, R.id.searching_label));
        SwipeFlingAdapterView deck = deck(home);
        assertEquals(1, deck.getAdapter().getCount());
        assertEquals(bruno.account.getId(), ((Match) deck.getAdapter().getItem(0)).getId());
    }

    @Test
    public void deckShowsTheMatchesAndVotesByButtonAndFling() throws Exception {
        Person ana = person("Ana", "F", "M", 0);
        Person bruno = person("Bruno", "M", "F", 3);
        Person carlos = person("Carlos", "M", "F", 0.5);
        // Dora is a woman, as Ana is, so Ana's deck holds only Bruno and Carlos.
        person("Dora", "F", "M", 1); // not what Ana looks for
        // Bruno's yes is already on the server, so Ana's like on his card forms a couple.
        like(bruno, ana);
        HomeActivity home = home(ana);
        SwipeFlingAdapterView deck = deck(home);
        assertEquals(2, deck.getAdapter().getCount());
        settle();
        // The first card shown is Bruno's, 3 km away; Carlos at 0.5 km comes next and gets the
        // under-1-km wording.
        View card = deck.getSelectedView();
        assertEquals("Bruno", text(card, R.id.name));
        assertEquals(app.getString(R.string.age_format, bruno.account.getAge()), text(card, R.id.age));
        assertEquals("3 km away", text(card, R.id.distance));

        // Bruno liked Ana too: a couple, whose chat button opens the couple's chat
        home.findViewById(R.id.like).performClick();
        settle();
        Dialog dialog = coupleDialog();
        assertEquals("You and Bruno like each other", text(dialog.getWindow().getDecorView(), R.id.message));
        dialog.findViewById(R.id.button_chat).performClick();
        Intent chatScreen = Driver.nextStarted();
        assertEquals(CoupleChatActivity.class.getName(), chatScreen.getComponent().getClassName());
        assertEquals(bruno.account.getId(), ((Couple) chatScreen.getSerializableExtra("COUPLE")).getAccount().getId());
        // Opening the chat also closes the dialog.
        assertFalse(dialog.isShowing());

        assertEquals("Carlos", text(deck.getSelectedView(), R.id.name));
        assertEquals("Less than 1 km away", text(deck.getSelectedView(), R.id.distance));
        // Passing on Carlos empties the deck, which sends Home back to searching.
        fling(deck, false);
        Driver.idleUntil("searching again", () -> screen(home) instanceof SearchingMatchFragment);

        // Both votes reached the server: Ana has no matches left, Carlos's own yes for her comes
        // back as an empty list, and Bruno is her couple.
        assertEquals(0, matches(ana).length);
        assertEquals("[]", StandIn.call("PUT", "matches/" + ana.account.getId(), carlos.session, "confirmed", "true"));
        assertEquals(bruno.account.getId(), new Gson().fromJson(StandIn.call("GET", "couples", ana.session),
                Couple[].class)[0].getAccount().getId());
    }

    @Test
    public void matchProfileLikesAndReportsBackToTheDeck() throws Exception {
        Person ana = person("Ana", "F", "M", 0);
        Person bruno = person("Bruno", "M", "F", 3);
        Person carlos = person("Carlos", "M", "F", 0.5);
        like(bruno, ana);
        HomeActivity home = home(ana);
        SwipeFlingAdapterView deck = deck(home);
        settle();

        // The profile is launched from the recorded request by hand, since Robolectric only
        // records started activities.
        ShadowActivity.IntentForResult request = openProfile(home);
        Activity profile = Driver.launch(request.intent);
        assertEquals("Bruno", text(profile, R.id.name));
        assertEquals("Bruno likes hiking", text(profile, R.id.description));
        assertEquals(1, ((ViewPager) profile.findViewById(R.id.pager)).getAdapter().getCount());
        // Liking inside the profile finishes it with a result, and Home acts on that result only
        // once returnTo delivers it.
        profile.findViewById(R.id.like).performClick();
        returnTo(home, request, profile);
        settle();
        Dialog dialog = coupleDialog();
        // button_next dismisses the couple dialog and leaves Ana on the deck, now down to Carlos
        // alone.
        dialog.findViewById(R.id.button_next).performClick();
        assertFalse(dialog.isShowing());
        settle();
        assertEquals(1, deck.getAdapter().getCount());
        assertEquals("Carlos", text(deck.getSelectedView(), R.id.name));

        request = openProfile(home);
        profile = Driver.launch(request.intent);
        shadowOf(profile).clickMenuItem(R.id.action_report);
        Dialog report = ShadowDialog.getLatestDialog();
        report.findViewById(R.id.button_accept).performClick(); // no reason chosen: closes, sends nothing
        assertFalse(report.isShowing());
        settle();
        // With no reason chosen, the profile stays open.
        assertFalse(profile.isFinishing());
        shadowOf(profile).clickMenuItem(R.id.action_report);
        report = ShadowDialog.getLatestDialog();
        ListView reasons = (ListView) report.findViewById(R.id.options_layout);
        // performItemClick takes the row view, its position and its id; row 2 is picked as the
        // reason.
        reasons.performItemClick(reasons.getAdapter().getView(2, null, reasons), 2, 2);
        report.findViewById(R.id.button_accept).performClick();
        // A separate local is needed for the method reference because profile is reassigned above.
        Activity reported = profile;
        Driver.idleUntil("the report", reported::isFinishing);
        assertEquals(app.getString(R.string.toast_reported), ShadowToast.getTextOfLatestToast());
        // Home gets the reported profile's result and, with no card left, goes back to searching.
        returnTo(home, request, profile);
        settle();
        Driver.idleUntil("searching again", () -> screen(home) instanceof SearchingMatchFragment);

        // The report counted as Ana's no: she has no matches left and Carlos's yes makes no
        // couple.
        assertEquals(0, matches(ana).length);
        assertEquals("[]", StandIn.call("PUT", "matches/" + ana.account.getId(), carlos.session, "confirmed", "true"));
    }

    @Test
    public void serverErrorsOnVoteAndSearchAreShown() throws Exception {
        Person ana = person("Ana", "F", "M", 0);
        Person carlos = person("Carlos", "M", "F", 1);
        HomeActivity home = home(ana);
        deck(home);
        settle();
        StandIn.call("DELETE", "account", carlos.session); // gone before Ana's vote arrives
        home.findViewById(R.id.like).performClick();
        settle();
        Driver.idleUntil("the vote's error", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        // The dialog shows the server's error text for the vote on the deleted account.
        assertEquals("Not found", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.message));
        // Accepting the error leaves the deck and goes back to searching.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_accept).performClick();
        Driver.idleUntil("searching again", () -> screen(home) instanceof SearchingMatchFragment);

        StandIn.call("DELETE", "oauth/access-token", ana.session); // signed out elsewhere
        // Only a new search meets the dead session, so the retry timer is woken until the
        // invalid-session dialog shows.
        wakeTimerUntil(home, "the invalid-session dialog", () -> ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.invalid_session), text(dialog.getWindow().getDecorView(), R.id.message));
        dialog.findViewById(R.id.button_accept).performClick();
        // Accepting it sends the user to TutorialActivity.
        assertEquals(TutorialActivity.class.getName(), Driver.nextStarted().getComponent().getClassName());
    }

    @Test
    public void locationUpdatesReachTheServerOncePerNewPosition() throws Exception {
        Person ana = person("Ana", "F", "M", 0);
        Person bruno = person("Bruno", "M", "F", 30); // too far for now
        home(ana);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Fixes are simulated only after AppConfig.pendingIntent is set, which the wait's label
        // ties to the location updates being in place.
        Driver.idleUntil("location updates", () -> AppConfig.pendingIntent != null);
        // Bruno is 30 km north and both look 10 km around, so neither sees the other yet.
        assertEquals(0, matches(bruno).length);

        Location there = new Location(LocationManager.GPS_PROVIDER);
        // 29.5 km north puts Ana 0.5 km from Bruno, inside both 10 km radii.
        there.setLatitude(lat + 29.5 / 111.2);
        there.setLongitude(lon);
        there.setAccuracy(10);
        there.setTime(System.currentTimeMillis());
        there.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(there);
        // This fix starts the location service, and exactly one REST call must follow from it.
        runServices(1);
        Match[] near = matches(bruno);
        assertEquals(1, near.length);
        assertEquals(ana.account.getId(), near[0].getId());
        // The new latitude is also kept in preferences as a float, so it is compared as a float
        // with no tolerance.
        assertEquals((float) there.getLatitude(), PreferenceManager.getDefaultSharedPreferences(app)
                .getFloat("LOCATION_LAT", 0f), 0f);

        Location again = new Location(there); // the same fix 16 minutes later
        again.setTime(there.getTime() + 16 * 60 * 1000);
        again.setElapsedRealtimeNanos(there.getElapsedRealtimeNanos() + Duration.ofMinutes(16).toNanos());
        shadowOf(locations).simulateLocation(again);
        // The same position again, even 16 minutes later, must not start the REST service.
        runServices(0);
    }

    /**
     * Runs the location and REST services the app starts, as the system does, until each is done;
     * checks that the REST service was started the given number of times.
     */
    void runServices(int restCalls) throws InterruptedException {
        // Arrays hold the counters because the lambda can only capture effectively final locals.
        int[] rest = {0};
        Set<ServiceController<?>> running = new HashSet<>();
        boolean[] started = {false};
        Driver.idleUntil("the services", () -> {
            // A service is done once it has stopped itself. Dropping those first means the wait
            // ends only after every service it started has finished.
            running.removeIf(s -> shadowOf((android.app.Service) s.get()).isStoppedBySelf());
            // Each pass drains the app's queue of started services and runs each as the system
            // would: create, then onStartCommand with start id 1.
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                String name = i.getComponent().getClassName();
                if (name.equals(LocationHelper.class.getName())) {
                    started[0] = true;
                    running.add(Robolectric.buildService(LocationHelper.class, i).create().startCommand(0, 1));
                } else if (name.equals(RESTService.class.getName())) {
                    rest[0]++;
                    running.add(Robolectric.buildService(RESTService.class, i).create().startCommand(0, 1));
                }
            }
            // Requiring that the location service was started at least once keeps the wait from
            // ending before the fix is handled.
            return started[0] && running.isEmpty();
        });
        assertEquals(restCalls, rest[0]);
        // Nothing may be left queued, so an extra late start fails here.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
