/*
 * Checks the signed-in user's own screens against what StandIn stores. signedIn registers and
 * signs in an account, stores its session and sets AppConfig.account. home then opens HomeActivity
 * with a hand-built ChatService bound, and drawer opens the profile (entry 0) or settings (entry
 * 4) from its drawer. Helpers act as a user would: photo walks through the gallery and cropper,
 * drag moves the age slider by touch, page plays the WebView's callbacks and menu reads the edit
 * toolbar. Each test then reads the account back through StandIn.account or expects a refused call
 * through assertRefused.
 */
package com.android.iman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.iman.api.model.Account;
import com.android.iman.api.model.Oauth;
import com.android.iman.chat.ChatService;
import com.android.iman.customcomponents.RangeSeekBar;
import com.android.iman.dialogs.AppConfig;
import com.android.iman.layout.AccountProfileEditActivity;
import com.android.iman.layout.HomeActivity;
import com.android.iman.layout.TutorialActivity;
import com.lorentzos.flingswipe.SwipeFlingAdapterView;
import com.sexyono.android.son.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.concurrent.Callable;

/** Own profile, its edit, settings, logout, delete account and the web pages, signed in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    @BeforeClass
    public static void startStandIn() throws Exception {
        StandIn.start();
    }

    /** Registers and signs in a user with a phone, as the app holds it after sign-in. */
    private static Oauth signedIn(String name, String birthday, String genre, String looking) throws Exception {
        // Without a given spot, every account is placed at the same fixed coordinates.
        return signedIn(name, birthday, genre, looking, 40.4168, -3.7038);
    }

    private static Oauth signedIn(String name, String birthday, String genre, String looking, double latitude,
                                  double longitude) throws Exception {
        // nanoTime keeps the address unique across tests.
        String email = name.toLowerCase() + System.nanoTime() + "@mail.example";
        StandIn.register(email, "secret1", name, birthday, genre, looking, latitude, longitude);
        Oauth session = StandIn.signIn(email, "secret1");
        // The phone is set before the account is read back, so AppConfig.account already holds it.
        StandIn.call("PUT", "account", session, "phone", "600100200");
        // The stored session and AppConfig.account are what sign-in leaves behind, so Home can
        // start from here.
        Driver.storeSession(session);
        AppConfig.account = StandIn.account(session);
        return session;
    }

    /** Home, where sign-in lands, with the chat service bound. */
    private static ActivityController<HomeActivity> home() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ChatService service = Robolectric.buildService(ChatService.class).create().get();
        // Registering the binder makes Home's bindService receive this service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ChatService.class),
                service.onBind(new Intent(app, ChatService.class)));
        // setup creates, starts and resumes Home; the controller is returned so a test can pause
        // and restart it.
        return Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
    }

    /** Settings, opened from Home's drawer once Home has connected to the location service. */
    private static Activity settings() throws Exception {
        Activity home = home().get();
        // Settings opens only after AppConfig.apiClient.d() returns true, so the logout test finds
        // location listeners already registered.
        Driver.idleUntil("the location updates", () -> AppConfig.apiClient.d());
        Activity settings = drawer(home, 4);
        // The age slider is added into age_range once settings load, so an empty group means the
        // screen is not ready.
        Driver.idleUntil("the settings", () -> ((ViewGroup) settings.findViewById(R.id.age_range)).getChildCount() > 0);
        return settings;
    }

    /** Picks a drawer entry and opens the screen it starts. */
    private static Activity drawer(Activity from, int position) throws Exception {
        ListView list = (ListView) from.findViewById(R.id.left_drawer);
        // performItemClick takes the row view, its position and its id; the same number serves for
        // both.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // The started intent is launched by hand, since Robolectric only records it.
        return Driver.launch(Driver.nextStarted());
    }

    private static String text(Activity activity, int id) {
        // Screens with a fragment keep their views under fragment_container, so the lookup starts
        // there when it exists and otherwise searches the whole window.
        View content = activity.findViewById(R.id.fragment_container);
        return ((TextView) (content != null ? content : activity.getWindow().getDecorView()).findViewById(id))
                .getText().toString();
    }

    /** Sends a picture through the photo source dialog, the gallery and the cropper into a slot. */
    private static void photo(Activity edit, int slot, int color, Runnable open) throws Exception {
        // The slot's tag before the upload; a different tag afterwards shows that the new photo
        // has reached the slot.
        Object before = edit.findViewById(slot).getTag();
        open.run();
        Driver.idleUntil("the photo source dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.gallery_layout) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery_layout).performClick();
        // The gallery is opened for a result, and its intent is kept so it can be answered below.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The same start is also queued on the application, so it is popped here to keep
        // Driver.nextStarted from returning it later.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A 200x200 PNG filled with one colour is written so the app has a file to decode and
        // crop.
        File picture = File.createTempFile("picture", ".png");
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the gallery request with the file's Uri, as a picked image would be returned.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        View crop = edit.findViewById(R.id.crop_layout);
        Driver.idleUntil("the cropper", () -> crop.getVisibility() == View.VISIBLE);
        edit.findViewById(R.id.button_crop).performClick();
        // The tag must be set and must differ from before. When a photo is replaced, the old
        // photo's id stays on the slot until the upload ends.
        Driver.idleUntil("the uploaded photo", () -> edit.findViewById(slot).getTag() != null
                && !edit.findViewById(slot).getTag().equals(before));
        // Child 1 of the slot is the picture's ImageView, which must now hold a drawable.
        assertNotNull(((ImageView) ((ViewGroup) edit.findViewById(slot)).getChildAt(1)).getDrawable());
    }

    /** Which of the edit screen's menu items show: replace, delete, extra. */
    private static String menu(Activity edit) throws Exception {
        // Idling first applies any menu change queued by the last click.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) edit.findViewById(R.id.toolbar)).getMenu();
        // For example, with replace and delete showing the result is "replace delete ", and with
        // nothing showing it is empty.
        return (menu.findItem(R.id.action_edit).isVisible() ? "replace " : "")
                + (menu.findItem(R.id.action_delete).isVisible() ? "delete " : "")
                + (menu.findItem(R.id.action_profile_extra).isVisible() ? "extra" : "");
    }

    @Test
    public void profileShowsTheAccountAndItsEditSavesNameDescriptionAndPhotos() throws Exception {
        Oauth session = signedIn("Alma", "05/03/1990", "F", "M");
        StandIn.call("PUT", "account", session, "description", "Likes hiking");
        Activity h = home().get();
        Activity profile = drawer(h, 0);
        Driver.idleUntil("the profile", () -> profile.findViewById(R.id.pager) != null);
        assertEquals("Alma", text(profile, R.id.name));
        assertEquals("Likes hiking", text(profile, R.id.description));
        assertEquals("0", text(profile, R.id.score));
        // The age label is only checked to contain the number, since it holds more text.
        assertTrue(text(profile, R.id.age).contains(String.valueOf(AppConfig.account.getAge())));

        shadowOf(profile).clickMenuItem(R.id.action_edit);
        Intent editing = Driver.nextStarted();
        assertEquals(AccountProfileEditActivity.class.getName(), editing.getComponent().getClassName());
        Activity edit = Driver.launch(editing);
        // Tapping an empty slot opens the photo source, and the two uploads leave two photos on
        // the server.
        photo(edit, R.id.image1, Color.RED, () -> edit.findViewById(R.id.image1).performClick());
        photo(edit, R.id.image2, Color.BLUE, () -> edit.findViewById(R.id.image2).performClick());
        assertEquals(2, StandIn.account(session).getPhotos().size());
        // With no slot selected, only the extra entry shows.
        assertEquals("extra", menu(edit));
        edit.findViewById(R.id.image1).performClick();
        // Selecting the first photo offers replace but not delete.
        assertEquals("replace ", menu(edit));
        // This replacement goes through the menu's edit item, and afterwards the slot carries the
        // id of the server's first photo.
        photo(edit, R.id.image1, Color.GREEN, () -> shadowOf(edit).clickMenuItem(R.id.action_edit));
        assertEquals(edit.findViewById(R.id.image1).getTag(), StandIn.account(session).getPhotos().get(0).getId());
        assertEquals("extra", menu(edit));
        edit.findViewById(R.id.image2).performClick();
        // Selecting the second photo offers both replace and delete.
        assertEquals("replace delete ", menu(edit));
        shadowOf(edit).clickMenuItem(R.id.action_delete);
        // Deletion is polled on the server through the looper wait; the checked exception is
        // rewrapped because BooleanSupplier cannot throw it.
        Driver.idleUntil("the deleted photo", () -> {
            try {
                return StandIn.account(session).getPhotos().size() == 1;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        ((EditText) edit.findViewById(R.id.name_edit)).setText("Alma Rosa");
        ((EditText) edit.findViewById(R.id.description)).setText("Likes the sea");
        // Leaving the screen with back is what saves the name and description.
        edit.onBackPressed();
        Driver.idleUntil("the saved profile", () -> edit.getString(R.string.toast_profile_edited)
                .equals(ShadowToast.getTextOfLatestToast()));
        // The profile is opened afresh from Home, and the wait covers its reload.
        Activity reopened = drawer(h, 0);
        Driver.idleUntil("the new name", () -> reopened.findViewById(R.id.pager) != null
                && text(reopened, R.id.name).equals("Alma Rosa"));
        assertEquals("Likes the sea", text(reopened, R.id.description));
        // One photo is left to page through after the delete.
        assertEquals(1, ((ViewPager) reopened.findViewById(R.id.pager)).getAdapter().getCount());
    }

    /** The edit screen, opened as its user does: Home's drawer, the profile, its edit menu. */
    private static Activity edit(Activity home) throws Exception {
        // The profile's pager appearing marks it loaded, so its edit menu item can be used.
        Activity profile = drawer(home, 0);
        Driver.idleUntil("the profile", () -> profile.findViewById(R.id.pager) != null);
        shadowOf(profile).clickMenuItem(R.id.action_edit);
        return Driver.launch(Driver.nextStarted());
    }

    @Test
    public void birthdayAndGenderChangeOnceThroughTheDatePickerAndAreNotSentWithNoChangesLeft() throws Exception {
        Oauth session = signedIn("Hugo", "05/03/1990", "M", "F");
        Activity home = home().get();
        Activity edit = edit(home);
        shadowOf(edit).clickMenuItem(R.id.action_profile_extra);
        Dialog extra = ShadowDialog.getLatestDialog();
        // The extra dialog shows how many birthday changes remain: one for a new account.
        assertEquals("1 change left", ((TextView) extra.findViewById(R.id.birthday_limit)).getText().toString());
        TextView birthday = (TextView) extra.findViewById(R.id.birthday);
        assertEquals("05/03/1990", birthday.getText().toString());
        birthday.performClick();
        // Tapping the birthday opens a DatePickerDialog preset to the stored year.
        Driver.idleUntil("the date picker", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(1990, picker.getDatePicker().getYear());
        picker.updateDate(1991, Calendar.JULY, 20);
        // Confirming the picker writes the date back into the field with the month spelled out,
        // while the server receives it in numeric form, as the asserts below show.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("20/July/1991", birthday.getText().toString());
        ((Spinner) extra.findViewById(R.id.genders)).setSelection(0);
        // Accepting sends both changes together.
        extra.findViewById(R.id.button_accept).performClick();
        Driver.idleUntil("the saved profile", () -> edit.getString(R.string.toast_profile_edited)
                .equals(ShadowToast.getTextOfLatestToast()));
        Account saved = StandIn.account(session);
        assertEquals("20/07/1991", saved.getBirthday());
        // Spinner position 0 is stored as F.
        assertEquals("F", saved.getGenre());

        Activity again = edit(home);
        shadowOf(again).clickMenuItem(R.id.action_profile_extra);
        extra = ShadowDialog.getLatestDialog();
        // With the change used, the limit now reads zero.
        assertEquals("0 changes left", ((TextView) extra.findViewById(R.id.genre_limit)).getText().toString());
        ((TextView) extra.findViewById(R.id.birthday)).setText("01/January/1992");
        ((Spinner) extra.findViewById(R.id.genders)).setSelection(1);
        // The field and spinner are changed directly; accept still closes the dialog, but the
        // server keeps the earlier values.
        extra.findViewById(R.id.button_accept).performClick();
        assertFalse(extra.isShowing());
        // Idling lets any queued save run before the server is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("20/07/1991", StandIn.account(session).getBirthday());
        assertEquals("F", StandIn.account(session).getGenre());
    }

    /** Matches shown on Home's deck, or -1 while it searches. */
    private static int deck(Activity home) {
        SwipeFlingAdapterView frame = (SwipeFlingAdapterView) home.findViewById(R.id.frame);
        // -1 stands for a Home with no deck view or adapter, as while it searches, which keeps it
        // apart from an empty deck's 0.
        return frame == null || frame.getAdapter() == null ? -1 : frame.getAdapter().getCount();
    }

    /** Drags a thumb of the age range slider from one age to another. */
    private static void drag(RangeSeekBar<Integer> bar, int from, int to) {
        // The thumb radius is taken as 12 dp, converted to pixels.
        float radius = 12 * bar.getResources().getDisplayMetrics().density;
        float width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight() - 2 * radius;
        // Ages 18 to 100 span 82 steps across the usable width, so age a sits at left padding +
        // radius + (a - 18) * width / 82. Age 100 is the right end, and 40 is 22/82 of the way
        // across.
        float[] x = {bar.getPaddingLeft() + radius + (from - 18) * width / 82, bar.getPaddingLeft() + radius + (to - 18) * width / 82};
        float y = bar.getHeight() / 2f;
        // A down on the first thumb position, a move halfway and an up at the target make a drag
        // rather than a tap.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x[0], y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (x[0] + x[1]) / 2, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x[1], y, 0));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void settingsAgeRangeDistanceAndLookingForAreSavedOnLeavingAndHomeMatchesFollow() throws Exception {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // A random spot away from other tests' fixed coordinates keeps, as far as chance allows,
        // only these three accounts within reach of each other.
        double latitude = -60 + Math.random() * 30, longitude = -170 + Math.random() * 60;
        // Births at the start of the year make Bruno 31 and Carlos 46 for the whole current year.
        StandIn.register("bruno" + System.nanoTime() + "@mail.example", "secret1", "Bruno", "01/01/" + (year - 31), "M", "F", latitude, longitude);
        StandIn.register("carlos" + System.nanoTime() + "@mail.example", "secret1", "Carlos", "01/01/" + (year - 46), "M", "F", latitude, longitude);
        Oauth session = signedIn("Dana", "05/03/1990", "F", "M", latitude, longitude);
        ActivityController<HomeActivity> home = home();
        // Both men match Dana before the settings change.
        Driver.idleUntil("two matches", () -> deck(home.get()) == 2);

        Activity settings = drawer(home.get(), 4);
        // Home is paused and stopped as it would be under Settings, so the restart below shows the
        // new settings.
        home.pause().stop();
        ViewGroup range = (ViewGroup) settings.findViewById(R.id.age_range);
        // The slider needs a laid-out width before drag can compute touch positions.
        Driver.idleUntil("the settings", () -> range.getChildCount() > 0 && range.getChildAt(0).getWidth() > 0);
        // Moving the top thumb from 100 to 40 leaves the lower bound at 18.
        drag((RangeSeekBar<Integer>) range.getChildAt(0), 100, 40);
        assertEquals(settings.getString(R.string.age_range, 18, 40), text(settings, R.id.value_age_range));
        ((SeekBar) settings.findViewById(R.id.area_range)).setProgress(90);
        // Progress 90 reads as 100 km on the label and is saved as distance 100.
        assertEquals(settings.getString(R.string.area_range, 100), text(settings, R.id.value_area_range));
        ((Spinner) settings.findViewById(R.id.looking)).setSelection(2);
        // Settings are sent on leaving with back, and the screen is finishing once that save is
        // done.
        settings.onBackPressed();
        Driver.idleUntil("the saved settings", settings::isFinishing);
        Account saved = StandIn.account(session);
        assertEquals(40, saved.getLookingAge().getAgeMax());
        assertEquals(100, saved.getDistance());
        // Spinner position 2 is saved as B.
        assertEquals("B", saved.getLookingGenre());

        home.restart().resume();
        // With the top age at 40, only Bruno at 31 still matches; Carlos at 46 is out.
        Driver.idleUntil("one match", () -> deck(home.get()) == 1);
    }

    @Test
    public void logoutStopsLocationTellsTheChatServiceClearsTheTokensAndEndsTheSession() throws Exception {
        Oauth session = signedIn("Eva", "05/03/1990", "F", "M");
        Application app = RuntimeEnvironment.getApplication();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Activity settings = settings();
        // Location listeners must exist before logout, so their removal afterwards proves
        // something.
        assertTrue(shadowOf(locations).getLocationUpdateListeners().size() > 0);

        settings.findViewById(R.id.logout).performClick();
        Intent next = Driver.nextStarted();
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TASK means the signed-in screens do not stay behind the tutorial.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        assertFalse(AppConfig.apiClient.d());
        boolean told = false;
        // The chat service is told through a started service with the DISCONNECT action; every
        // queued start is drained, and any one with that action counts.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            told |= "com.android.iman.action.DISCONNECT".equals(started.getAction());
        }
        assertTrue(told);
        // The wait polls preferences until ACCESS_TOKEN is empty or missing.
        Driver.idleUntil("the cleared tokens", () -> PreferenceManager.getDefaultSharedPreferences(app)
                .getString("ACCESS_TOKEN", "").isEmpty());
        // The old session must now be refused by the server with code 11015.
        assertRefused(() -> StandIn.call("GET", "account", session), "11015");
    }

    @Test
    public void deleteAccountAfterConfirmingEndsItAndItCanNoLongerSignIn() throws Exception {
        signedIn("Flor", "05/03/1990", "F", "M");
        Activity settings = settings();
        settings.findViewById(R.id.delete_account).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.dialog_delete_account),
                ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        // The account is deleted only after confirming, and the app then goes to TutorialActivity.
        confirm.findViewById(R.id.button_accept).performClick();
        assertEquals(TutorialActivity.class.getName(), Driver.nextStarted().getComponent().getClassName());
        // Signing in with the deleted account's email must be refused with code 11005.
        assertRefused(() -> StandIn.signIn(AppConfig.account.getEmail(), "secret1"), "11005");
    }

    @Test
    public void termsPrivacyContactAndTheRegisterLinkOpenTheirPagesWithALoadingDialog() throws Exception {
        signedIn("Gala", "05/03/1990", "F", "M");
        Activity settings = settings();
        int[] links = {R.id.terms, R.id.privacy, R.id.contact};
        String[] urls = {AppConfig.TERMS_URL, AppConfig.PRIVACY_URL, AppConfig.CONTACT_URL};
        // Each link starts the page screen with its URL in the URL extra, and that same URL must
        // be the one the WebView loads.
        for (int i = 0; i < links.length; i++) {
            settings.findViewById(links[i]).performClick();
            Intent page = Driver.nextStarted();
            assertEquals(urls[i], page.getStringExtra("URL"));
            assertEquals(urls[i], page(page));
        }

        Application app = RuntimeEnvironment.getApplication();
        // The register link lives on the register screen, reached from the tutorial's register
        // button.
        Activity tutorial = Driver.launch(new Intent(app, TutorialActivity.class));
        tutorial.findViewById(R.id.btn_register).performClick();
        Activity register = Driver.launch(Driver.nextStarted());
        Driver.idleUntil("the register form", () -> register.findViewById(R.id.register_link) != null);
        register.findViewById(R.id.register_link).performClick();
        assertEquals(AppConfig.TERMS_URL, page(Driver.nextStarted()));
    }

    /** Opens the page screen, loads the page as the WebView would, and returns the URL it loaded. */
    private static String page(Intent intent) throws Exception {
        Activity external = Driver.launch(intent);
        WebView web = (WebView) external.findViewById(R.id.content_web);
        // The shadow WebView only records the URL, so the page callbacks are called here by hand.
        String url = shadowOf(web).getLastLoadedUrl();
        // Page start must show the loading dialog.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The dialog stays up at 60 percent and closes only at 100.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 60);
        assertTrue(loading.isShowing());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertFalse(loading.isShowing());
        return url;
    }

    private static void assertRefused(Callable<?> call, String code) {
        // Passes only when the call throws with the given code in its message's JSON, e.g.
        // "code":"11005" for code 11005; a call that returns normally fails the test.
        try {
            call.call();
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("\"code\":\"" + code + "\""));
            return;
        }
        fail("not refused");
    }
}
