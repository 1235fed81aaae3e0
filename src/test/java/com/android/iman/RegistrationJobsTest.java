package com.android.iman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.iman.api.model.Oauth;
import com.android.iman.dialogs.AppConfig;
import com.android.iman.dialogs.AppUtils;
import com.android.iman.layout.HomeActivity;
import com.android.iman.layout.RegisterActivity;
import com.android.iman.layout.TutorialActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sexyono.android.son.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Calendar;

/** Registration as a new user does it: details, phone, avatar; through the tutorial's register button. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startStandIn() throws Exception {
        StandIn.start();
    }

    @Before
    public void deviceInChile() {
        StandIn.useRealClock();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-33.45);
        here.setLongitude(-70.66);
        here.setTime(System.currentTimeMillis());
        // The fix carries the current time and is set as the last known GPS location, so the app
        // has a position at once.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // The phone step is expected to preselect "Chile +56" from this setup.
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("cl");
    }

    @Test
    public void newUserRegistersWithPhoneAndPhotoAndLandsOnHome() throws Exception {
        String email = "new" + System.nanoTime() + "@mail.example";
        Activity register = openRegistration();
        // Age 20 passes the birthday check. Gender index 1 and looking index 2, which fillDetails
        // sets, come back from the server as F and M in the checks at the end.
        fillDetails(register, email, 20, 1);
        register.findViewById(R.id.register_user_btn).performClick();
        // The phone field only appears after the details have been accepted.
        Driver.idleUntil("the phone step", () -> register.findViewById(R.id.phone_number) != null);
        // A non-empty access token in the default preferences shows that registering also signed
        // the user in.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getString("ACCESS_TOKEN", "").isEmpty());

        // phone: the device's country is chosen already
        Spinner countries = register.findViewById(R.id.country_code);
        assertEquals("Chile +56", countries.getSelectedItem().toString());
        ((EditText) register.findViewById(R.id.phone_number)).setText("912345678");
        register.findViewById(R.id.next_step_btn).performClick();
        Driver.idleUntil("the avatar step", () -> register.findViewById(R.id.load_photo_btn) != null);

        // avatar: a picture from the gallery, cropped and uploaded
        Dialog sources = chooseSource(register, R.id.gallery_layout);
        // The gallery pick must be the next activity started for a result.
        ShadowActivity.IntentForResult pick = startedForResult(register);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Choosing a source closes the source dialog.
        assertFalse(sources.isShowing());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // The shadow content resolver serves real JPEG bytes for this URI, so the app decodes an
        // actual picture.
        shadowOf(register.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(jpeg()));
        // Delivers the pick the way the gallery would, with the picture's URI as the result data.
        shadowOf(register).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        cropAndContinue(register);
        assertHome(Driver.nextStarted());

        // Signing in again from outside the app checks what the server stored, not what the app
        // holds in memory.
        Oauth session = StandIn.signIn(email, "secret1");
        JsonObject account = JsonParser.parseString(StandIn.call("GET", "account", session)).getAsJsonObject();
        assertEquals("912345678", account.get("phone").getAsString());
        // The new account must appear in the ranking for the device's country, matched by its id
        // inside the JSON.
        assertTrue(StandIn.call("GET", "rankings/cl", session).contains("\"id\":\"" + account.get("id").getAsString() + "\""));
        assertEquals("F", account.get("genre").getAsString());
        assertEquals("M", account.get("lookingGenre").getAsString());
        // Exactly one photo, the cropped gallery picture.
        assertEquals(1, account.getAsJsonArray("photos").size());
    }

    @Test
    public void detailsRefuseAMinorAnUnchosenGenderAndATakenEmail() throws Exception {
        String email = "taken" + System.nanoTime() + "@mail.example";
        // The address is registered directly first, so the app's own attempt is refused by the
        // server.
        StandIn.register(email, "secret1", "Ana", "01/01/1990", "F", "M", -33.45, -70.66);
        Activity register = openRegistration();
        // Age 16 fails on the app's side, before the gender check and before any request.
        fillDetails(register, email, 16, 1);
        register.findViewById(R.id.register_user_btn).performClick();
        TextView birthday = register.findViewById(R.id.birthday_edit);
        assertEquals(app.getString(R.string.invalid_date), String.valueOf(birthday.getError()));
        pickBirthday(20); // the error's focus opens the picker again
        ((Spinner) register.findViewById(R.id.genders)).setSelection(0);
        // Index 0 of the gender spinner counts as no choice. This refusal comes as a dialog
        // message, not as a field error.
        register.findViewById(R.id.register_user_btn).performClick();
        assertEquals(app.getString(R.string.invalid_genre), shownMessage());

        // Dismissed so that shownMessage() reads the next dialog, not this one.
        ShadowDialog.getLatestDialog().dismiss();
        ((Spinner) register.findViewById(R.id.genders)).setSelection(1);
        register.findViewById(R.id.register_user_btn).performClick();
        // The form now passes the local checks and reaches the server, whose message is shown word
        // for word.
        Driver.idleUntil("the server's refusal", () -> "This email is already registered.".equals(shownMessage()));
        // A refused registration must not move on to the phone step.
        assertNull(register.findViewById(R.id.phone_number));
    }

    @Test
    public void avatarWarnsWithoutImageAndTakesACameraPhotoWhileTheScreenTurns() throws Exception {
        ActivityController<RegisterActivity> screen = openMissingImage(null);
        Activity register = screen.get();
        // Pressing upload before any picture is chosen only shows a warning.
        register.findViewById(R.id.load_photo_btn).performClick();
        assertEquals(app.getString(R.string.warning_choose_image), shownMessage());
        ShadowDialog.getLatestDialog().dismiss();

        chooseSource(register, R.id.camara_layout);
        ShadowActivity.IntentForResult shot = startedForResult(register);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes the JPEG where a camera would, to the file named in EXTRA_OUTPUT.
        try (OutputStream out = new FileOutputStream(new File(output.getPath()))) {
            out.write(jpeg());
        }
        // recreate() replaces the activity the way a screen rotation does, and the result then
        // goes to the new instance.
        register = screen.recreate().get();
        // With null data the result names no file, so the recreated screen must still find the
        // output path chosen before recreation.
        shadowOf(register).callOnActivityResult(shot.requestCode, Activity.RESULT_OK, null);
        cropAndContinue(register);
        assertHome(Driver.nextStarted());
        assertEquals(1, AppConfig.account.getPhotos().size());

        // a file that is no picture loads as none
        File notAPicture = File.createTempFile("photo", ".jpg");
        Files.write(notAPicture.toPath(), "no picture".getBytes());
        // With invalid image data disallowed, Robolectric's BitmapFactory stops decoding arbitrary
        // bytes, so text saved as a .jpg must give null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        assertNull(AppUtils.loadRotatedBitmap(notAPicture.getPath()));
    }

    @Test
    public void avatarSendsTheImageLinkItWasGiven() throws Exception {
        String link = System.getProperty("son.api.url") + "help";
        Activity register = openMissingImage(link).get();
        // When an image link is given, one press uploads it, with no source choice, pick or crop.
        register.findViewById(R.id.load_photo_btn).performClick();
        assertHome(Driver.nextStarted());
        // The server keeps the link exactly as given, as the first photo's URI.
        assertEquals(link, AppConfig.account.getPhotos().get(0).getUri());
    }

    // ---- the screens, as a user works them

    private Activity openRegistration() throws Exception {
        Activity tutorial = Driver.launch(new Intent(app, TutorialActivity.class));
        tutorial.findViewById(R.id.btn_register).performClick();
        Intent next = Driver.nextStarted();
        // The tutorial's button must target RegisterActivity before it is launched.
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        return Driver.launch(next);
    }

    /** The avatar step as a signed-in user without photo reaches it, with the image link it may be given. */
    private ActivityController<RegisterActivity> openMissingImage(String imageUrl) throws Exception {
        String email = "photo" + System.nanoTime() + "@mail.example";
        // The account is stored in AppConfig.account before the screen starts, as it would be for
        // a signed-in user.
        AppConfig.account = StandIn.register(email, "secret1", "Eva", "01/01/1990", "F", "M", -33.45, -70.66);
        Driver.storeSession(StandIn.signIn(email, "secret1"));
        // setup() takes the activity through create, start and resume. MISSING_IMAGE opens it on
        // the avatar step, and a null IMAGE_URL means no link.
        ActivityController<RegisterActivity> register = Robolectric.buildActivity(RegisterActivity.class,
                new Intent(app, RegisterActivity.class)
                        .putExtra("MISSING_STEP", "MISSING_IMAGE").putExtra("IMAGE_URL", imageUrl)).setup();
        Driver.idleUntil("the avatar step", () -> register.get().findViewById(R.id.load_photo_btn) != null);
        // Returns the controller rather than the activity, so a test can recreate the screen.
        return register;
    }

    private static void fillDetails(Activity register, String email, int age, int gender) throws Exception {
        ((EditText) register.findViewById(R.id.email_edit)).setText(email);
        ((EditText) register.findViewById(R.id.password_edit)).setText("secret1");
        ((EditText) register.findViewById(R.id.name_edit)).setText("Ana");
        // Clicking the birthday field opens the date picker that pickBirthday answers.
        register.findViewById(R.id.birthday_edit).performClick();
        pickBirthday(age);
        ((Spinner) register.findViewById(R.id.genders)).setSelection(gender);
        ((Spinner) register.findViewById(R.id.looking)).setSelection(2);
    }

    /** Sets the open date picker to this many years ago and confirms it. */
    private static void pickBirthday(int yearsAgo) throws Exception {
        Driver.idleUntil("the date picker", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog
                && ShadowDialog.getLatestDialog().isShowing());
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // For example, yearsAgo 20 gives today's day and month twenty years back, so the user
        // turns exactly 20 today.
        Calendar date = Calendar.getInstance();
        date.add(Calendar.YEAR, -yearsAgo);
        // Calendar.MONTH is zero-based, just as updateDate expects, so it is passed unchanged.
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        // The positive button delivers the date to the app's listener.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Driver.idleUntil("the picker to close", () -> !picker.isShowing());
    }

    private static Dialog chooseSource(Activity register, int source) throws Exception {
        register.findViewById(R.id.image_layout).performClick();
        // The wait also requires the source view, so an earlier dialog without it is not taken by
        // mistake.
        Driver.idleUntil("the photo source dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(source) != null);
        Dialog sources = ShadowDialog.getLatestDialog();
        sources.findViewById(source).performClick();
        // Returned so the caller can check that the dialog closed after the choice.
        return sources;
    }

    /** The picker the app started for a result, taken off the list of started activities too. */
    private ShadowActivity.IntentForResult startedForResult(Activity register) {
        ShadowActivity.IntentForResult started = shadowOf(register).getNextStartedActivityForResult();
        // The intent is also recorded in the application's started list. Taking it off there keeps
        // it from being read later as the next started screen.
        assertSame(started.intent, shadowOf(app).getNextStartedActivity());
        return started;
    }

    private static void cropAndContinue(Activity register) throws Exception {
        // The crop view only shows once the picture has loaded.
        Driver.idleUntil("the picture to crop", () -> register.findViewById(R.id.crop_layout).getVisibility() == View.VISIBLE);
        register.findViewById(R.id.button_crop).performClick();
        assertEquals(View.GONE, register.findViewById(R.id.crop_layout).getVisibility());
        // After cropping, this press uploads the picture.
        register.findViewById(R.id.load_photo_btn).performClick();
    }

    private static void assertHome(Intent home) {
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The mask keeps only these two flags, so other flags may also be set. Both are required,
        // so Home starts a fresh task with nothing behind it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                home.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /** The message of the app's error dialog on screen, or null. */
    private static String shownMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives null when there is no dialog, when it is hidden, or when it has no message view.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private static byte[] jpeg() {
        // A solid 400 by 300 bitmap, compressed at quality 90, gives real JPEG bytes for both the
        // gallery and the camera paths.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 60, 90));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
