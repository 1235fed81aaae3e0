/*
 * Robolectric tests drive the rank grid, the rate screen, the share dialog and the navigation
 * drawer against a test API server whose base URL comes from the son.api.url property. accounts()
 * runs once before all tests: it registers six users, uploads their photos and records likes
 * through StandIn. Before each test, signIn() stores Me's session and reloads AppConfig.account.
 * Tests then start from home() or build the activity directly. Helpers turn UI actions into
 * started intents or view tags: drawer, pick, press and touch, assertGrid and textShareApp. The
 * tests share the static sessions and accounts as well as AppConfig.account and
 * AppConfig.currentNavPosition.
 */
package com.android.iman;

import static com.android.iman.Driver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;

import com.android.iman.api.model.Account;
import com.android.iman.api.model.Oauth;
import com.android.iman.chat.ChatService;
import com.android.iman.dialogs.AppConfig;
import com.android.iman.layout.AccountProfileActivity;
import com.android.iman.layout.CoupleListActivity;
import com.android.iman.layout.HomeActivity;
import com.android.iman.layout.RankActivity;
import com.android.iman.layout.RateActivity;
import com.android.iman.layout.SettingsActivity;
import com.android.iman.layout.adapter.RankAdapter;
import com.androidquery.util.Constants;
import com.sexyono.android.son.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lucasr.twowayview.TwoWayView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Rankings, rate, share and the navigation drawer, signed in as "Me" (Nicaragua, six
 * photos). Scores are likes: in Nicaragua Ana 2, Bea 1, Me 0; in Paraguay Dan 1, Eva 0. Costa Rica
 * has only Cy, who has no photo and so no rank.
 */
@RunWith(RobolectricTestRunner.class)
public class RankJobsTest {

    /**
     * Me's session, kept because every test signs in as Me and it is the one session used after
     * setup.
     */
    static Oauth me;
    static Account ana, bea, dan, eva;

    @BeforeClass
    public static void accounts() throws Exception {
        // Started before any account is registered or called.
        StandIn.start();
        // The base-36 nanoTime suffix gives every run new names and emails, so repeated runs
        // against the same server do not register the same address twice.
        String run = Long.toString(System.nanoTime(), 36);
        // Each user gets its own left-half photo color. Cy gets zero photos, so the upload loop
        // never runs for Cy and Cy has nothing to rank by.
        Oauth a = user("ana" + run, "Ana", "F", "ni", 1, 0xC03030);
        Oauth b = user("bea" + run, "Bea", "F", "ni", 1, 0x30C030);
        Oauth d = user("dan" + run, "Dan", "M", "py", 1, 0x3030C0);
        Oauth e = user("eva" + run, "Eva", "F", "py", 1, 0xC0C030);
        // Six photos, so the drawer header can show photos at index 1 and 5 in its small images.
        me = user("me" + run, "Me", "M", "ni", 6, 0x30C0C0);
        user("cy" + run, "Cy", "M", "cr", 0, 0);
        ana = StandIn.account(a);
        bea = StandIn.account(b);
        dan = StandIn.account(d);
        eva = StandIn.account(e);
        // Each like is cast from the voter's session on the voted account. Ana gets two (from Bea
        // and Eva), and Bea and Dan get one each, which yields the orders checked in the rank
        // test.
        like(b, ana);
        like(e, ana);
        like(e, bea);
        like(a, dan);
    }

    /**
     * Registers with a fixed password, birth date and location, signs in, sets the country with a
     * PUT, then uploads the given number of photos. It returns the signed-in session.
     */
    static Oauth user(String name, String shown, String genre, String country, int photos, int color)
            throws Exception {
        StandIn.register(name + "@mail.example", "secret1", shown, "01/01/1990", genre, "B", 40.4, -3.7);
        Oauth session = StandIn.signIn(name + "@mail.example", "secret1");
        StandIn.call("PUT", "account", session, "country", country);
        for (int i = 0; i < photos; i++) {
            // Adding i changes the low byte of the color, e.g. 0x30C0C0 + 5 = 0x30C0C5, so Me's
            // six uploads differ in content.
            upload(session, color + i);
        }
        return session;
    }

    static void like(Oauth voter, Account voted) throws Exception {
        // The voted account's id goes in the path, while the voter's session signs the request.
        StandIn.call("PUT", "matches/" + voted.getId(), voter, "confirmed", "true");
    }

    /** Uploads a 60x60 PNG, left half the color and right half white, as a multipart "file". */
    static void upload(Oauth session, int color) throws Exception {
        BufferedImage image = new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 60; x++) {
            for (int y = 0; y < 60; y++) {
                // Columns 0 to 29 take the color and 30 to 59 are white, leaving a sharp vertical
                // edge at the center that the drawer test later expects to see blurred.
                image.setRGB(x, y, x < 30 ? color : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // The path is appended directly to the property, so son.api.url has to end with a slash.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("son.api.url")
                + "account/photo").openConnection();
        connection.setRequestMethod("POST");
        // The session's token pair authenticates the upload as that user.
        connection.setRequestProperty("X-Access-Token", session.getToken());
        connection.setRequestProperty("X-Token-Secret", session.getTokenSecret());
        // The boundary declared here has to match the delimiter lines written into the body below.
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0undary");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // Body layout: the opening delimiter, the part headers, a blank line, the PNG bytes,
            // then the closing delimiter with its trailing "--".
            out.write(("--b0undary\r\nContent-Disposition: form-data; name=\"file\"; filename=\"p.png\"\r\n"
                    + "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(png.toByteArray());
            out.write("\r\n--b0undary--\r\n".getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response code sends the request. Any status other than 200 fails the whole
        // class setup.
        assertEquals(200, connection.getResponseCode());
    }

    /** Signed in: the stored session and the account the app holds after sign-in. */
    @Before
    public void signIn() throws Exception {
        StandIn.useRealClock();
        Driver.storeSession(me);
        // Reloaded before each test so it carries Me's score after the likes and any changes from
        // earlier tests.
        AppConfig.account = StandIn.account(me);
    }

    /** Home, where sign-in lands, with the chat service bound. */
    static Activity home() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The service is created here, and its binder is registered with the shadow application.
        // Home's bindService for that component then receives this binder.
        ChatService service = Robolectric.buildService(ChatService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ChatService.class),
                service.onBind(new Intent(app, ChatService.class)));
        return Driver.launch(new Intent(app, HomeActivity.class));
    }

    /** Picks a drawer item and returns the intent it started (null if none). */
    static Intent drawer(Activity from, int position) throws Exception {
        ListView list = (ListView) from.findViewById(R.id.left_drawer);
        // The item view is built fresh from the adapter, and the position doubles as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Runs whatever the click posted to the main looper before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Consumes the next started intent and returns null when the click started nothing, which
        // the share test relies on.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String photo(Account account) {
        // The URI of the first photo. It fails for an account without photos, so it is never used
        // for Cy.
        return account.getPhotos().get(0).getUri();
    }

    static Object shown(View image) {
        // The value stored under androidquery's URL tag, which tells which photo URI an image view
        // was asked to show.
        return image.getTag(Constants.TAG_URL);
    }

    static void pick(Spinner spinner, String name) {
        // Scans every item and selects each one whose text matches. When no item matches, the
        // selection stays as it was.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(name)) {
                spinner.setSelection(i);
            }
        }
    }

    /** Waits for the grid to show these photos, cell 1 (two by two) first, each with its place. */
    static void assertGrid(RecyclerView grid, Account... order) throws Exception {
        // Waits on the count and on the first cell showing the first account's photo. The photo
        // check makes sure the grid has rebound to the newly picked country and is not still
        // showing old cells.
        Driver.idleUntil("the grid of " + order[0].getName(), () -> grid.getAdapter() != null
                && grid.getAdapter().getItemCount() == order.length && grid.findViewHolderForAdapterPosition(0) != null
                && photo(order[0]).equals(shown(grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image))));
        for (int i = 0; i < order.length; i++) {
            View cell = grid.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(photo(order[i]), shown(cell.findViewById(R.id.image)));
            // The score field shows the 1-based place, not the like count.
            assertEquals(String.valueOf(i + 1), text(cell, R.id.score));
        }
        View first = grid.findViewHolderForAdapterPosition(0).itemView;
        View second = grid.findViewHolderForAdapterPosition(1).itemView;
        // The first cell spans twice the width of the second, within 2 pixels. This needs at least
        // two accounts in the list.
        assertEquals(2 * second.getWidth(), first.getWidth(), 2);
    }

    @Test
    public void rankShowsEachCountryByScoreAndBackClosesTheExpandedCard() throws Exception {
        // Drawer position 3 opens the rank screen.
        Intent intent = drawer(home(), 3);
        assertEquals(RankActivity.class.getName(), intent.getComponent().getClassName());
        Activity rank = Driver.launch(intent);
        Driver.idleUntil("the countries", () -> rank.findViewById(R.id.countries_spinner) != null);
        Spinner countries = (Spinner) rank.findViewById(R.id.countries_spinner);
        RecyclerView grid = (RecyclerView) rank.findViewById(R.id.rank_list);
        // Before any pick, the spinner shows its placeholder rather than a country.
        assertEquals(rank.getString(R.string.rank_country), countries.getSelectedItem().toString());

        pick(countries, "Nicaragua");
        // Me comes last, having no likes.
        assertGrid(grid, ana, bea, AppConfig.account);
        pick(countries, "Paraguay");
        assertGrid(grid, dan, eva);

        // a tap grows the card from its cell; Back shrinks it first, then leaves
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        ImageView card = (ImageView) rank.findViewById(R.id.expanded_card);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(photo(eva), shown(card));
        // One second lets the grow animation finish: the card reaches full scale and the grid dims
        // to 0.2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1f, card.getScaleX(), 0.01f);
        assertEquals(0.2f, grid.getAlpha(), 0.01f);

        // The first Back only shrinks the open card, which the unchanged isFinishing confirms.
        rank.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, card.getVisibility());
        assertEquals(1f, grid.getAlpha(), 0.01f);
        assertFalse(rank.isFinishing());

        // Back while the card still grows cancels the growth and shrinks it back
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(photo(dan), shown(card));
        // 50 ms in, the growth has not finished when Back arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        rank.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, card.getVisibility());
        assertEquals(1f, grid.getAlpha(), 0.01f);
        assertFalse(rank.isFinishing());
        // With no card open, Back finishes the activity.
        rank.onBackPressed();
        assertTrue(rank.isFinishing());

        // a cell bound again to an account without photos drops the photo it showed
        RecyclerView.ViewHolder cell = grid.findViewHolderForAdapterPosition(0);
        // A new adapter binds an Account with no photos into an existing holder, and the stale URL
        // tag has to be cleared.
        new RankAdapter(rank, (TwoWayView) grid, Collections.singletonList(new Account())).onBindViewHolder(cell, 0);
        assertEquals(null, shown(cell.itemView.findViewById(R.id.image)));
    }

    /** A finger put down at the left end of the bar and dragged to the given number of stars. */
    static float press(RatingBar bar, int stars) {
        // Aims at the center of the given star: left padding plus track width times (stars − 0.5)
        // over the star count. For example, a 500 px track with no padding, 5 stars and stars = 3
        // gives 500 × 2.5 / 5 = 250.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight())
                * (stars - 0.5f) / bar.getNumStars();
        // The finger goes down near the left edge and then moves to x. The caller gets x back to
        // lift the finger at the same spot.
        touch(bar, MotionEvent.ACTION_DOWN, 1);
        touch(bar, MotionEvent.ACTION_MOVE, x);
        touch(bar, MotionEvent.ACTION_MOVE, x);
        return x;
    }

    static void touch(RatingBar bar, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Every event is placed at the bar's vertical middle, with down time and event time both
        // set to now.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, bar.getHeight() / 2f, 0));
    }

    @Test
    public void rateWalksThroughTheSimCountryAndStartsOver() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The network country "ni" is what makes the rate screen preselect Nicaragua.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("ni");
        // Only created, so the fragment callbacks are registered before start and see the
        // fragment's view being made.
        ActivityController<RateActivity> controller = Robolectric.buildActivity(RateActivity.class,
                new Intent(app, RateActivity.class)).create();
        // the user votes the moment the screen is first laid out: it asks for the list only after that
        int[] loadingWhenVoted = {-1};
        controller.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                new FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentViewCreated(FragmentManager manager, Fragment fragment, View view,
                                                      Bundle saved) {
                        view.getViewTreeObserver().addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        // Removed at once, so the early vote happens only on the
                                        // first layout.
                                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        // Records whether the list was still loading at the moment
                                        // of the vote.
                                        loadingWhenVoted[0] = view.findViewById(R.id.loading_bar).getVisibility();
                                        RatingBar bar = (RatingBar) view.findViewById(R.id.ratingBar);
                                        touch(bar, MotionEvent.ACTION_UP, press(bar, 3));
                                    }
                                });
                    }
                }, false);
        Activity rate = controller.start().resume().visible().get();
        Driver.idleUntil("the rate screen", () -> loadingWhenVoted[0] != -1);
        Spinner countries = (Spinner) rate.findViewById(R.id.countries_spinner);
        assertEquals(rate.getString(R.string.rank_country), countries.getItemAtPosition(0).toString());
        assertEquals("Nicaragua", countries.getSelectedItem().toString());
        RatingBar bar = (RatingBar) rate.findViewById(R.id.ratingBar);
        View screen = rate.findViewById(R.id.fragment_container);
        View label = rate.findViewById(R.id.rating_label);
        // a vote before the list has come does nothing
        assertEquals(View.VISIBLE, loadingWhenVoted[0]);
        // the walk goes through the list as the server sends it: Me, Bea, Ana
        Account[] walk = {AppConfig.account, bea, ana};
        // Two rounds: after the last account, the walk starts over at Me.
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < walk.length; i++) {
                Account account = walk[i];
                // The name field holds the name followed by ", ".
                Driver.idleUntil(account.getName(), () -> text(screen, R.id.name).equals(account.getName() + ", "));
                assertEquals(photo(account), shown(screen.findViewById(R.id.image)));
                assertEquals(String.format(rate.getString(R.string.couple_item_subtitle), account.getAge()),
                        text(screen, R.id.age));
                // Before a vote, the score field shows the 1-based position in the walk. While the
                // finger is down, it shows the pending vote.
                assertEquals(String.valueOf(i + 1), text(screen, R.id.score));
                assertEquals(View.INVISIBLE, label.getVisibility());
                float x = press(bar, 3);
                assertEquals(View.VISIBLE, label.getVisibility());
                assertEquals("Tu voto: 6.0", text(screen, R.id.score));
                // Lifting the finger casts the vote and moves on, which the next iteration's wait
                // on the next name confirms.
                touch(bar, MotionEvent.ACTION_UP, x);
            }
        }
        // another country's walk starts at its first account
        Driver.idleUntil("Me again", () -> text(screen, R.id.name).equals("Me, "));
        pick(countries, "Paraguay");
        // Paraguay's walk opens on Eva, following the server's list order and not the rank order.
        Driver.idleUntil("Paraguay", () -> !text(screen, R.id.name).equals("Me, "));
        assertEquals("Eva, ", text(screen, R.id.name));
        // a country with nobody to rate is asked once
        LoaderManager loaders = ((FragmentActivity) rate).getSupportLoaderManager();
        pick(countries, "Costa Rica");
        // Costa Rica has only Cy, who has no photo, so the list is empty. The wait passes once no
        // loader is running, so a loader that kept restarting would time out here.
        Driver.idleUntil("the empty list", () -> !loaders.hasRunningLoaders());
    }

    /** Installs an app whose activity takes a plain-text send. */
    static ComponentName textShareApp(String packageName, String label) throws Exception {
        // The activity class is the package name plus ".Send".
        ComponentName component = new ComponentName(packageName, packageName + ".Send");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // This label is what the share dialog lists for the app.
        packages.addActivityIfNotPresent(component).nonLocalizedLabel = label;
        // ACTION_SEND with the DEFAULT category and text/plain lets a plain-text send intent
        // resolve to this activity.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        packages.addIntentFilterForActivity(component, filter);
        return component;
    }

    @Test
    public void shareListsTheTextShareAppsAndStartsThePickedOne() throws Exception {
        textShareApp("org.mail.example", "Mail");
        ComponentName chat = textShareApp("org.chat.example", "Chat");
        Activity home = home();
        // The share item at position 5 starts no activity and opens a dialog instead.
        assertEquals(null, drawer(home, 5));
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView apps = (RecyclerView) dialog.findViewById(R.id.share_collection);
        // Two children, one for each installed text share app.
        Driver.idleUntil("the share targets", () -> apps.getChildCount() == 2);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            labels.add(text(apps.findViewHolderForAdapterPosition(i).itemView, R.id.label));
        }
        // The order of the apps is not fixed, so only membership is checked and the index of
        // "Chat" is looked up.
        assertTrue(labels.toString(), labels.contains("Mail") && labels.contains("Chat"));
        apps.findViewHolderForAdapterPosition(labels.indexOf("Chat")).itemView.performClick();
        Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(chat, send.getComponent());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(home.getString(R.string.invite_title), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(home.getString(R.string.invite_message) + " " + home.getString(R.string.url_googleplay),
                send.getStringExtra(Intent.EXTRA_TEXT));
        // After the pick, the dialog closes, the drawer selection returns to Home's position 1,
        // and Home stays open.
        assertFalse(dialog.isShowing());
        assertEquals(1, AppConfig.currentNavPosition);
        assertFalse(home.isFinishing());
    }

    @Test
    public void drawerShowsTheSignedInUserAndOpensEachScreen() throws Exception {
        Activity home = home();
        ListView list = (ListView) home.findViewById(R.id.left_drawer);
        // Waits until the header background holds a bitmap, that is, until the blurred photo has
        // been set.
        Driver.idleUntil("the blurred header", () -> list.getChildAt(0) != null && ((ImageView) list.getChildAt(0)
                .findViewById(R.id.image_background)).getDrawable() instanceof BitmapDrawable);
        View header = list.getChildAt(0);
        assertEquals("Me", text(header, R.id.name));
        assertEquals(AppConfig.account.getScore(), text(header, R.id.score));
        assertEquals(photo(AppConfig.account), shown(header.findViewById(R.id.image)));
        // The two small images show photos at index 1 and 5 of Me's six.
        assertEquals(AppConfig.account.getPhotos().get(1).getUri(),
                shown(header.findViewById(R.id.image_1).findViewById(R.id.image)));
        assertEquals(AppConfig.account.getPhotos().get(5).getUri(),
                shown(header.findViewById(R.id.image_2).findViewById(R.id.image)));
        // the main photo blurred: its sharp edge between color and white becomes a ramp
        Bitmap background = ((BitmapDrawable) ((ImageView) header.findViewById(R.id.image_background))
                .getDrawable()).getBitmap();
        // The center pixel lies on the edge between Me's color (red 0x30) and white (red 0xff).
        // Blurring mixes them, so its red value falls strictly between the two.
        int red = (background.getPixel(background.getWidth() / 2, background.getHeight() / 2) >> 16) & 0xff;
        assertTrue(Integer.toHexString(red), red > 0x30 && red < 0xff);

        // a small photo opens the own profile over Home on a fresh task
        header.findViewById(R.id.image_1).findViewById(R.id.image).performClick();
        Intent profile = Driver.nextStarted();
        assertEquals(AccountProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(AppConfig.account.getId(), ((Account) profile.getSerializableExtra("USER")).getId());
        // A second intent restarts Home as the root of a fresh task.
        Intent under = Driver.nextStarted();
        assertEquals(HomeActivity.class.getName(), under.getComponent().getClassName());
        int fresh = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(fresh, under.getFlags() & fresh);

        // Home stays under each screen; any other screen gives way to the next, unless picked again
        Activity from = home;
        // Table-driven walk: each step picks positions[i] from the current screen, expects
        // screens[i], and expects the screen picked from to finish exactly when leaves[i] is true.
        // Home stays, Rank gives way to Settings, picking Settings again keeps it, then Settings,
        // Profile and the couple list each give way.
        Class<?>[] screens = {RankActivity.class, SettingsActivity.class, SettingsActivity.class,
                AccountProfileActivity.class, CoupleListActivity.class, HomeActivity.class};
        int[] positions = {3, 4, 4, 0, 2, 1};
        boolean[] leaves = {false, true, false, true, true, true};
        for (int i = 0; i < positions.length; i++) {
            Intent next = drawer(from, positions[i]);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            assertEquals(screens[i].getSimpleName(), leaves[i], from.isFinishing());
            assertEquals(positions[i], AppConfig.currentNavPosition);
            // The next screen is launched only when it differs from the current one and this is
            // not the last step, so re-picking Settings keeps the same activity as the source.
            if (i + 1 < positions.length && !screens[i].isInstance(from)) {
                from = Driver.launch(next);
            }
        }
    }
}
