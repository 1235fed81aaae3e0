/*
 * Static helpers shared by the app's screens: dialogs whose buttons are wired to the small
 * listener classes in this package, notification routing, ISO date parsing and formatting, update
 * checks and device lookups. parseNotificationType turns a notification URI into a PageRoute.
 * openNotificationScreen later reads AppConfig.currentRoute, such as a route returned there, opens
 * the matching screen and resets it to null. One loading dialog is kept in a static field:
 * showLoadingDialog replaces any visible one and hideLoadingDialog dismisses it. clearTokens and
 * formatLastSeen read AppConfig.appContext, which must be set before they run.
 */
package com.android.iman.dialogs;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.media.ExifInterface;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.TaskStackBuilder;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.util.Patterns;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.iman.CustomApplication;
import com.android.iman.TrackerType;
import com.android.iman.api.model.AppVersion;
import com.android.iman.api.model.Coordinates;
import com.android.iman.chat.ChatService;
import com.android.iman.layout.AccountProfileActivity;
import com.android.iman.layout.CoupleListActivity;
import com.android.iman.layout.HomeActivity;
import com.android.iman.model.Country;
import com.android.iman.model.RankCountry;
import com.android.iman.model.Version;
import com.sexyono.android.son.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.conn.util.InetAddressUtils;

public class AppUtils {
	private static final String TAG = AppUtils.class.getName();

	/**
	 * The single loading dialog shared by showLoadingDialog and hideLoadingDialog; it keeps a
	 * reference to the Context it was built with until it is replaced.
	 */
	private static ProgressDialog progressDialog;

	/**
	 * Maps a notification URI to a PageRoute by substring checks in a fixed order, where the first
	 * match wins and OTHER is the fallback. The returned value is a shared static instance, so
	 * setEndpoint changes the endpoint seen by every other holder of that route. A null uri throws
	 * NullPointerException.
	 */
	public static PageRoute parseNotificationType(String uri) {
		PageRoute route = PageRoute.OTHER;

		// A URI without '#' counts as external and keeps the whole URI as its endpoint.
		if (!uri.contains("#")) {
			route = PageRoute.EXTERNAL;
			route.setEndpoint(uri);
		} else if (uri.contains(PageRoute.PENDINGMESSAGE.toString())) {
			route = PageRoute.PENDINGMESSAGE;
		} else if (uri.contains(PageRoute.NEWCOUPLE.toString())) {
			route = PageRoute.NEWCOUPLE;
			// Splitting on the route's string form plus '/' gives exactly two parts only when that
			// token occurs once with text after it. For a URI ending in the token and then 42, the
			// endpoint is 42; any other split leaves it empty.
			String []uriParts = uri.split(PageRoute.NEWCOUPLE.toString().concat("/"));
			route.setEndpoint(uriParts.length == 2 ? uriParts[1] : "");
		} else if (uri.contains(PageRoute.VALIDATEEMAIL.toString())) {
			route = PageRoute.VALIDATEEMAIL;
			String []uriParts = uri.split(PageRoute.VALIDATEEMAIL.toString().concat("/"));
			route.setEndpoint(uriParts.length == 2 ? uriParts[1] : "");
		} else if (uri.contains(PageRoute.RECOVERYPASSWORD.toString())) {
			route = PageRoute.RECOVERYPASSWORD;
			String []uriParts = uri.split(PageRoute.RECOVERYPASSWORD.toString().concat("/"));
			route.setEndpoint(uriParts.length == 2 ? uriParts[1] : "");
		} else if (uri.contains(PageRoute.EDITPROFILE.toString())) {
			route = PageRoute.EDITPROFILE;
		}

		return route;
	}

	/**
	 * Replaces any visible loading dialog with a new one bound to the given context. Every
	 * exception is swallowed, so a failure only means that no dialog appears.
	 */
	public static void showLoadingDialog(Context context) {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				hideLoadingDialog();
			}

			// Clearing the reference first means a failing createLoadingDialog leaves null behind
			// rather than the old dialog.
			progressDialog = null;
			createLoadingDialog(context);
			progressDialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Dismisses only while showing; after a normal dismiss the static reference stays set, and it
	 * is cleared only when dismissing throws.
	 */
	public static void hideLoadingDialog() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			progressDialog = null;
		}

	}

	private static void createLoadingDialog(Context context) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("Cargando...");
		// The back button may cancel the dialog, but a tap outside it may not.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Blanks the three stored tokens by writing empty strings rather than removing the keys;
	 * apply() saves them asynchronously.
	 */
	public static void clearTokens() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AppConfig.appContext);
		SharedPreferences.Editor editor = preferences.edit();

		editor.putString("ACCESS_TOKEN", "");
		editor.putString("TOKEN_SECRET", "");
		editor.putString("XMPP_TOKEN", "");

		editor.apply();
	}

	public static boolean isValidEmail(CharSequence target) {
		// False for null; otherwise the whole sequence must match the platform email pattern.
		return (target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches());
	}

	/**
	 * Shows the default dialog layout with an optional plain-text message, and OK only dismisses
	 * it. The context must be an Activity or the cast throws ClassCastException. A null or empty
	 * message leaves the layout's own text.
	 */
	public static void showErrorDialog(Context context, String message) {
		Log.i(TAG, "showErrorDialog");

		Activity activity = (Activity)context;
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_default);
		dialog.setCanceledOnTouchOutside(false);
		// A transparent window background removes the default dialog frame, so only the layout's
		// content is drawn.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		TextView actionMsg = (TextView) dialog.findViewById(R.id.message);
		if (message != null && !message.isEmpty()) {
			actionMsg.setText(message);
		}

		Button okButton = (Button) dialog.findViewById(R.id.button_accept);
		okButton.setOnClickListener(new DismissOnClickListener(dialog));

		dialog.setOnDismissListener(new NoOpDismissListener());

		dialog.show();
	}

	/**
	 * Like showErrorDialog, but renders the message as HTML and, when exit is true, finishes the
	 * activity once the dialog closes. Both the OK listener and the dismiss listener finish it, so
	 * closing with the back button also ends the activity.
	 */
	public static void showErrorDialogWithFinish(Context context, String message, final boolean exit) {
		Log.i(TAG, "showErrorDialog");

		final Activity activity = (Activity)context;
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_default);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		@SuppressWarnings("deprecation")
		TextView actionMsg = (TextView) dialog.findViewById(R.id.message);
		if (message != null && !message.isEmpty()) {
			actionMsg.setText(Html.fromHtml(message));
		}

		Button okButton = (Button) dialog.findViewById(R.id.button_accept);
		okButton.setOnClickListener(new DismissAndFinishClickListener(dialog, exit, activity));

		dialog.setOnDismissListener(new FinishOnDismissListener(exit, activity));

		dialog.show();
	}

	/**
	 * Lists the report reasons from a string array for single choice. ReportOptionClickListener
	 * turns the checked position into a ReportReason by ordinal, so the array must keep the enum's
	 * order and have no more entries than the enum.
	 */
	public static void showReportDialog(final String userId, final Activity activity) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_report);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		String[] options = activity.getResources().getStringArray(R.array.report_options);

		ListView lv = (ListView)dialog.findViewById(R.id.options_layout);
		lv.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_single_choice, options));
		lv.setItemsCanFocus(false);
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		Button okButton = (Button) dialog.findViewById(R.id.button_accept);
		okButton.setOnClickListener(new ReportOptionClickListener(lv, activity, userId, dialog));
		Button cancelButton = (Button) dialog.findViewById(R.id.button_cancel);
		cancelButton.setOnClickListener(new CancelDialogClickListener(dialog));

		dialog.show();
	}

	/**
	 * The radio group, the dialog, the user id and the match id all go to ReportOptionListener,
	 * which handles OK; cancel goes to DismissListener.
	 */
	public static void showBanDialog(final String userId, final String matchId, final Activity activity) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_ban);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		RadioGroup rg = (RadioGroup) dialog.findViewById(R.id.options_layout);

		Button okButton = (Button) dialog.findViewById(R.id.button_accept);
		okButton.setOnClickListener(new ReportOptionListener(rg, dialog, activity, userId, matchId));
		Button cancelButton = (Button) dialog.findViewById(R.id.button_cancel);
		cancelButton.setOnClickListener(new DismissListener(dialog));

		dialog.show();
	}

	/**
	 * Counts whole years from d1 to d2: the year difference drops by one when d2's month and day
	 * come before d1's. With d1 on day 20 and d2 on day 19 of the same month ten years later, 10
	 * becomes 9. The result is negative whenever d2 falls before d1.
	 */
	public static int yearsBetween(final Date d1, final Date d2) {
		Calendar first = toCalendar( d1);
		Calendar second = toCalendar( d2);
		int d1Year = first.get(Calendar.YEAR);
		int d2Year = second.get(Calendar.YEAR);
		int d1Month = first.get(Calendar.MONTH);
		int d2Month = second.get(Calendar.MONTH);
		int d1MonthDay = first.get(Calendar.DAY_OF_MONTH);
		int d2MonthDay = second.get(Calendar.DAY_OF_MONTH);
		int yearInterval = d2Year - d1Year;
		if (d1Month > d2Month) yearInterval--;
		else
			if (d1Month == d2Month && d1MonthDay > d2MonthDay)
				yearInterval--;
		return yearInterval;
	}

	public static Calendar toCalendar(Date date){
		// Uses the default time zone, with US locale rules for the calendar.
		Calendar c = Calendar.getInstance(Locale.US);
		c.setTime(date);
		return c;
	}

	/**
	 * Reads a public static int field by name through reflection. Returns -1 when the field is
	 * missing, not static, not an int or not accessible.
	 */
	public static int getStaticIntField(String name, Class<?> cls) {
		int resId = -1;
		try {
			resId = cls.getField(name).getInt(null);
		} catch (Exception e) {
		}
		return resId;
	}

	/**
	 * Método que despacha los eventos GA4 en android.
	 */
	public static void sendAnalyticsEvent(String screenName, Activity activity) {
		// A null or empty name is only logged. Otherwise the tracker comes from the application,
		// which must be a CustomApplication or the cast throws.
		if (screenName == null || screenName.equals("")) {
			Log.w("GA4", "No se ha enviado ning\u00fan tipo de identificador al servicio.");
		} else {
			Log.d("Google Analytics V4: ", screenName);
			CustomApplication application = (CustomApplication) activity.getApplication();
			com.google.android.gms.b.o googleTracker = application.getTracker(TrackerType.APP_TRACKER);

			googleTracker.a(screenName);
			googleTracker.a(new com.google.android.gms.b.i().a());
		}
	}

	/**
	 * Returns the image rotated upright according to its EXIF orientation, or null when the file
	 * cannot be decoded, on an I/O error or out of memory. Flipped orientations get no rotation.
	 */
	public static Bitmap loadRotatedBitmap(String filePath) {
		try {
			int rotate = 0;
			File imageFile = new File(filePath);

			// A missing or unreadable file ends in the IOException branch and returns null.
			ExifInterface exif = new ExifInterface(imageFile.getPath());

			// Determine the orientation of the image and apply transformations
			// to the image accordingly
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// Only the three pure rotations are mapped; any other orientation keeps rotate at 0,
			// which gives an identity matrix.
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				rotate = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				rotate = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				rotate = 270;
			}

			Matrix mat = new Matrix();
			mat.postRotate(rotate);

			// Decode the file
			Bitmap bitmap = BitmapFactory.decodeFile(filePath);
			// decodeFile returns null for a file it cannot decode, and that null is passed on to
			// the caller.
			if (bitmap == null) {
				return null;
			}
			// Create a new Bitmap
			Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), mat, true);
			return rotatedBitmap;
		} catch (IOException e) {
			Log.w("TAG", "-- Error in setting image");
		} catch (OutOfMemoryError oom) {
			Log.w("TAG", "-- OOM Error in setting image");
		}
		return null;
	}

	/**
	 * Returns the first non-loopback IPv4 address found across all interfaces, in enumeration
	 * order. Returns the string 0 when there is none or when the interfaces cannot be listed.
	 */
	public static String getLocalIpAddress()
	{
		try
		{
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
			{
				NetworkInterface networkInterface = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses(); enumIpAddr.hasMoreElements();)
				{
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress()))
						return inetAddress.getHostAddress();
				}
			}
		}
		catch (SocketException ex)
		{
			Log.d(TAG, ex.toString());
		}
		return "0";
	}

	/**
	 * Returns NONE when the installed version is not older than the current one, MANDATORY when it
	 * is older than the minimum or is listed as blocked, and OPTIONAL otherwise. A null
	 * appVersion, or any exception such as an unparsable version string, leaves NONE.
	 */
	public static AppVersion.AppUpdate checkAppUpdate(Context context, AppVersion appVersion) {
		AppVersion.AppUpdate appUpdate = AppVersion.AppUpdate.NONE;

		if (appVersion != null) {
			try {
				PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

				Version versionInstalled = new Version(pInfo.versionName);
				Version versionActual = new Version(appVersion.getVersion());
				Version versionMin = new Version(appVersion.getVersionMin());

				int result = versionInstalled.compareTo(versionActual);
				Log.i(TAG, "versionInstalled="+versionInstalled.getName()+" versionActual="+versionActual.getName()+" result="+result);
				if (result >= 0) {
					Log.i(TAG, "latest version installed, dont need to update");
					appUpdate = AppVersion.AppUpdate.NONE;
				} else {
					if (versionInstalled.compareTo(versionMin) >= 0) {
						// the current version is not below the min version, so the update is optional
						if (appVersion.getVersionsBlocked() != null && appVersion.getVersionsBlocked().contains(versionInstalled.getName())) {
							// the current version is blocked, so it is mandatory to update
							Log.i(TAG, "version installed is blocked, need to update");
							appUpdate = AppVersion.AppUpdate.MANDATORY;
						} else {
							Log.i(TAG, "version installed is equal or newer than min, optional update");
							appUpdate = AppVersion.AppUpdate.OPTIONAL;
						}
					} else {
						// the current version is less than the min version, so it is mandatory to update
						Log.i(TAG, "version installed is minor than min, need to update");
						appUpdate = AppVersion.AppUpdate.MANDATORY;
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(TAG, "error getting version name", e);
			} catch (Exception e) {
				Log.e(TAG, "error checking version", e);
			}
		}

		return appUpdate;
	}

	/**
	 * Check if chat service is already running.
	 *
	 * @param activity the context activity.
	 * @return true if the chat service is running.
	 */
	public static boolean isChatServiceRunning(Activity activity) {
		ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		// Compares each running service's class name with ChatService's; Integer.MAX_VALUE
		// requests every running service.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (ChatService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Parses an ISO timestamp with milliseconds into a GMT calendar, or returns null when parsing
	 * fails. The offset is rewritten into the GMT-prefixed form that the Z pattern accepts when
	 * parsing: a trailing Z becomes GMT-00:00, and otherwise the last six characters, such as
	 * +02:00, get GMT in front. A non-Z string shorter than six characters throws
	 * StringIndexOutOfBoundsException.
	 */
	public static Calendar parseIsoDate(String isoDate) {
		SimpleDateFormat isoDateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		isoDateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));

		String modifiedIsoDate = "";
		if (isoDate.endsWith("Z")) {
			modifiedIsoDate = isoDate.substring(0,isoDate.length()-1) + "GMT-00:00";
		} else {
			modifiedIsoDate = isoDate.substring(0,isoDate.length()-6) + "GMT" + isoDate.substring(isoDate.length()-6, isoDate.length());
		}

		Calendar date = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

		try {
			date.setTime(isoDateFormatter.parse(modifiedIsoDate));
		} catch (ParseException e) {
			Log.e(TAG, "error parsing date from chat logs", e);
			date = null;
		}

		return date;
	}

	public static int getAge(Calendar birthday) {
		Calendar now = Calendar.getInstance();
		// Subtracts calendar years only; month and day are not compared, unlike in yearsBetween.
		return now.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);
	}

	/**
	 * Shows the invalid-session message. OK is handled by RestartTutorialListener, and any
	 * dismissal restarts the app at TutorialActivity through RestartTutorialOnDismissListener.
	 */
	public static void showInvalidSessionDialog(final Activity activity) {
		Log.i(TAG, "launchAppDialog");

		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_default);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		TextView title = (TextView) dialog.findViewById(R.id.title);
		title.setText(R.string.invalid_session_title);

		TextView actionMsg = (TextView) dialog.findViewById(R.id.message);
		actionMsg.setText(R.string.invalid_session);

		Button okButton = (Button) dialog.findViewById(R.id.button_accept);
		okButton.setOnClickListener(new RestartTutorialListener(activity, dialog));

		dialog.setOnDismissListener(new RestartTutorialOnDismissListener(activity));

		dialog.show();
	}

	/**
	 * Picks a text by range and divides by 24 beyond the first day. Below 1, negatives included,
	 * gives the zero text; 1 gives the single-hour text; 2 to 23 the hours format; 24 to 47 the
	 * single-day text; 48 to 167 the days format; 168 or more the week text. For 100, integer
	 * division gives 4 days.
	 */
	public static String formatLastSeen(int lastSeen) {
		String formattedLastSeenText;

		if (lastSeen == 1) {
			formattedLastSeenText = AppConfig.appContext.getString(R.string.last_seen_format_hour);
		} else if (lastSeen < 1) {
			formattedLastSeenText = AppConfig.appContext.getString(R.string.last_seen_format_zero);
		} else if (lastSeen < 24) {
			formattedLastSeenText = String.format(AppConfig.appContext.getString(R.string.last_seen_format_hours), lastSeen);
		} else {
			int lastSeenDays = lastSeen / 24;
			if (lastSeenDays == 1) {
				formattedLastSeenText = AppConfig.appContext.getString(R.string.last_seen_format_day);
			} else if (lastSeenDays > 6) {
				formattedLastSeenText = AppConfig.appContext.getString(R.string.last_seen_format_week);
			} else {
				formattedLastSeenText = String.format(AppConfig.appContext.getString(R.string.last_seen_format_days), lastSeenDays);
			}
		}

		return formattedLastSeenText;
	}

	/**
	 * Writes the bitmap as a quality-100 JPEG named test.jpg in folderName under external storage,
	 * replacing that file on every call, and returns it. Returns null when the folder cannot be
	 * created or when writing fails.
	 */
	public static File saveBitmap(Bitmap bmp, String folderName) {
		File file = null;

		try {
			file = new File(Environment.getExternalStorageDirectory()
					+ File.separator + folderName);
			boolean result = true;
			// mkdir creates a single level, so the parent of folderName must already exist.
			if (!file.exists())
				result = file.mkdir();

			if (result) {
				file = new File(file.getAbsolutePath()
						+ File.separator + "test.jpg");
				OutputStream fOut;

				fOut = new FileOutputStream(file);
				try {
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
					fOut.flush();
				} finally {
					fOut.close();
				}
				return file;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Opens the screen of the pending notification route, or the home screen.
	 */
	public static void openNotificationScreen(Context context) {
		// Each of the three routes builds a back stack of HomeActivity, whose flags clear the
		// current task, followed by the target screen, so pressing back returns to home.
		if (AppConfig.currentRoute == PageRoute.PENDINGMESSAGE) {
			Intent couples = new Intent(context, CoupleListActivity.class);

			TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
			taskStackBuilder.addNextIntentWithParentStack(new Intent(context, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
			taskStackBuilder.addNextIntentWithParentStack(couples);
			taskStackBuilder.startActivities();

		} else if (AppConfig.currentRoute == PageRoute.NEWCOUPLE) {
			Intent couple = new Intent(context, CoupleListActivity.class);
			// The endpoint parsed from the notification URI becomes the couple id; it is empty
			// when the URI held none.
			couple.putExtra("COUPLE_ID", AppConfig.currentRoute.getEndpoint());

			TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
			taskStackBuilder.addNextIntentWithParentStack(new Intent(context, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
			taskStackBuilder.addNextIntentWithParentStack(couple);
			taskStackBuilder.startActivities();

		} else if (AppConfig.currentRoute == PageRoute.EDITPROFILE) {
			Intent account = new Intent(context, AccountProfileActivity.class);
			account.putExtra("USER", AppConfig.account);

			TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
			taskStackBuilder.addNextIntentWithParentStack(new Intent(context, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
			taskStackBuilder.addNextIntentWithParentStack(account);
			taskStackBuilder.startActivities();
		} else {
			Intent home = new Intent(context, HomeActivity.class);
			home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			context.startActivity(home);
		}

		// Resetting the route makes a later call open home unless a new route is set.
		AppConfig.currentRoute = null;
	}

	/**
	 * Formats milliseconds as a UTC ISO timestamp with milliseconds; the +0000 offset becomes Z, a
	 * form that parseIsoDate reads back.
	 */
	public static String formatIsoDate(long date) {
		SimpleDateFormat isoDateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		isoDateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		Calendar xmppDate = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		xmppDate.setTimeInMillis(date);
		return isoDateFormatter.format(xmppDate.getTime()).replace("+0000", "Z");
	}

	/**
	 * Returns the index of the first country whose ISO code equals the network country ISO,
	 * ignoring case, or 0 when none matches.
	 */
	public static int findSimCountryIndex(Context context, List<Country> countries) {
		int result = 0;

		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String code = telephonyManager.getNetworkCountryIso();
		for (int i = 0; i < countries.size(); i++) {
			if (countries.get(i).getIsoCode().equalsIgnoreCase(code)) {
				result = i;
				break;
			}
		}

		return result;
	}

	/**
	 * Find the index of the country whose name belongs to the ISO code of the current network.
	 * @param context Application context.
	 * @param countries List of countries.
	 * @return Index of the country.
	 */
	public static int findCountryIndexByName(Context context, List<RankCountry> countries) {
		int result = 0;

		// The raw resource is read line by line and joined without separators, which is enough for
		// JSON. After an IOException, whatever was read so far is still parsed.
		InputStream raw = context.getResources().openRawResource(R.raw.countries);
		BufferedReader reader = new BufferedReader(new InputStreamReader(raw));
		StringBuilder jsonInput = new StringBuilder();
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				jsonInput.append(line);
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		com.google.gson.Gson gson = new com.google.gson.Gson();
		// CountryListTypeToken carries the List<Country> type, so Gson builds Country elements.
		List<Country> allCountries = gson.fromJson(jsonInput.toString(), new CountryListTypeToken().getType());
		String countryName= "";
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String countryCodeValue = tm.getNetworkCountryIso();
		for (Country country : allCountries) {
			if (country.getIsoCode().equalsIgnoreCase(countryCodeValue)) {
				countryName = country.getName();
				break;
			}
		}

		// The network ISO code is first resolved to a name in the full list, and that name is then
		// looked up in countries, ignoring case. With no match at either step, the result stays 0.
		for (int i = 0; i < countries.size(); i++) {
			if (countryName.equalsIgnoreCase(countries.get(i).getName())) {
				result = i;
				break;
			}
		}

		return result;
	}

	public static Coordinates toCoordinates(Location location) {
		Coordinates coordinates = new Coordinates();
		// Latitude and longitude are narrowed from double to float, which keeps about seven
		// significant digits.
		coordinates.setLatitude((float) location.getLatitude());
		coordinates.setLongitude((float) location.getLongitude());
		return coordinates;
	}
}
