/*
 * Launch screen that first loads the app version and then routes the user to an update prompt, a
 * deep-link target, the tutorial, or a resumed session. Each request runs as a RestLoader with a
 * numeric id: 1 updates the account with PUT, 2 fetches the account, 3 fetches the version, and 4
 * trades a deep-link token for stored OAuth tokens. handleLoadResult turns each result into a
 * message for SplashHandler. On success the message is the loader id; on failure it is the first
 * error's code. Routing state is shared through the static AppConfig fields currentRoute and
 * account and through the default SharedPreferences token keys.
 */
package com.android.iman.layout;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.WindowManager;

import com.android.iman.api.ApiResponse;
import com.android.iman.api.HttpMethod;
import com.android.iman.api.RestLoader;
import com.android.iman.api.model.Account;
import com.android.iman.api.model.AppVersion;
import com.android.iman.api.model.AppVersion.AppUpdate;
import com.android.iman.api.model.Error;
import com.android.iman.api.model.Oauth;
import com.android.iman.dialogs.AppConfig;
import com.android.iman.dialogs.AppUtils;
import com.android.iman.dialogs.NtpClient;
import com.android.iman.dialogs.PageRoute;
import com.sexyono.android.son.R;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class SplashActivity extends ActionBarActivity implements
		LoaderCallbacks<ApiResponse>, OnRecoveryPasswordListener {

	private static final String TAG = SplashActivity.class.getName();
	/**
	 * Receives the loader-id or error-code messages sent by handleLoadResult.
	 */
	private Handler handler = new SplashHandler(this);
	/**
	 * Holds the first error of the last failed request, set before its error-code message is sent
	 * so that the handler can read it.
	 */
	Error error;
	/**
	 * Set by loader 3 and read by routeAfterVersionCheck; it stays null until the version request
	 * succeeds.
	 */
	private AppVersion appVersion;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Below API 18 the window is made fullscreen with a flag; newer versions skip this step.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.activity_splash);

		// check if app was launched from deep link
		Uri uri = getIntent().getData();

		if (uri != null) {
			// A deep-link URI is parsed into the static currentRoute, which later routing steps
			// check instead of the intent.
			AppConfig.currentRoute = AppUtils.parseNotificationType(uri.toString());
		}
		// Every start issues the version request (loader 3), so version checking always comes
		// before any routing.
		loadAppVersion();
	}

	@Override
	public Loader<ApiResponse> onCreateLoader(final int id, Bundle args) {
		RestLoader restLoader = null;

		// A loader is built only when both URI and params are present; otherwise null is returned.
		if (args != null && args.containsKey("ARGS_URI")
				&& args.containsKey("ARGS_PARAMS")) {
			final Uri action = args.getParcelable("ARGS_URI");
			final Bundle params = args.getParcelable("ARGS_PARAMS");
			final boolean needsTokenization = args
					.getBoolean("ARGS_TOKENIZED");
			final int httpverb = args.getInt("ARGS_HTTPVERB");
			// The stored int is used as an index into HttpMethod.values(), so the getCode() values
			// callers store must match the enum order.
			final HttpMethod httpMethod = HttpMethod.values()[httpverb];
			restLoader = new RestLoader(this, httpMethod, action, params,
					needsTokenization);
		}
		return restLoader;
	}

	// loader callbacks

	@Override
	public void onLoadFinished(final Loader<ApiResponse> loader,
			final ApiResponse response) {
		// All results go through handleLoadResult; onLoaderReset has nothing to release.
		handleLoadResult(loader, response);
	}

	@Override
	public void onLoaderReset(final Loader<ApiResponse> loader) {

	}

	// the handler routes on the loader id, or on the error code
	public void handleLoadResult(final Loader<ApiResponse> loader,
			final ApiResponse response) {
		// The loader is destroyed before its result is used, so the same id can be restarted later
		// with fresh args.
		int status = response.getStatusCode();
		String body = response.getBody();
		getSupportLoaderManager().destroyLoader(loader.getId());
		try {
			if (status == 200) {
				com.google.gson.Gson gson = new com.google.gson.Gson();
				switch (loader.getId()) {
				case 1:
					// Ids 1 and 2 both replace the shared AppConfig.account with the returned
					// account.
					AppConfig.account = gson.fromJson(body, Account.class);
					break;
				case 2:
					AppConfig.account = gson.fromJson(body, Account.class);
					break;
				case 3:
					this.appVersion = gson.fromJson(body,
							AppVersion.class);
					break;
				case 4:
					// Id 4 saves the access token, token secret and XMPP token, which
					// resumeSessionOrTutorial later checks for.
					Oauth oauth = gson.fromJson(body, Oauth.class);
					final SharedPreferences settings = PreferenceManager
							.getDefaultSharedPreferences(AppConfig.appContext);
					final SharedPreferences.Editor editor = settings.edit();
					editor.putString("ACCESS_TOKEN", oauth.getToken());
					editor.putString("TOKEN_SECRET", oauth.getTokenSecret());
					editor.putString("XMPP_TOKEN", oauth.getXmppTokenSecret());
					editor.apply();
					break;
				}
				// On success the message number is the loader id, for example 3 after the version
				// check.
				this.handler.sendEmptyMessage(loader.getId());
			} else {
				List<Error> errors;
				com.google.gson.Gson gson = new com.google.gson.Gson();
				Type errorListType = new SplashErrorListTypeToken(this).getType();
				errors = gson.fromJson(body, errorListType);
				// A failed response is read as a list of errors, and only the first one is used; a
				// first error with code "401" sends message 401.
				this.error = errors.get(0);
				this.handler.sendEmptyMessage(Integer.parseInt(errors.get(0)
						.getCode()));
			}
		} catch (Exception e) {
			// An empty list, a null body, a non-numeric code or a parse failure lands here, and
			// the activity finishes after the dialog is shown.
			AppUtils.showErrorDialogWithFinish(this,
					getString(R.string.error_conection), true);
		}
	}

	@Override
	public void onPasswordSubmitted(String password) {
		// Sends the new password together with the validated-email flag "1" as an account PUT
		// through loader 1.
		Bundle params = new Bundle();
		params.putString(getString(R.string.validated_email), "1");
		params.putString(getString(R.string.password), password);
		this.changeAccount(params);
	}

	private void loadAppVersion() {
		Log.d(TAG, "loadAppVersion");
		final Bundle params = new Bundle();
		// The app domain is sent both as a parameter and as the value formatted into the version
		// URL.
		params.putString(getString(R.string.id_domain),
				getString(R.string.domain));
		final String requestModuleURL = String.format(AppConfig.APP_VERSION_URL,
				getString(R.string.domain));
		Bundle args = new Bundle();
		args.putParcelable("ARGS_URI", Uri.parse(requestModuleURL));
		args.putParcelable("ARGS_PARAMS", params);
		args.putBoolean("ARGS_TOKENIZED", false);
		args.putInt("ARGS_HTTPVERB", HttpMethod.GET.getCode());

		// restartLoader replaces any running loader 3 with one using these args.
		getSupportLoaderManager().restartLoader(3,
				args, SplashActivity.this);
	}

	/**
	 * Asks an NTP server for the current time, using the host from a system property when it is
	 * set. The wait is up to 30000 ms, and this blocks the calling thread. It returns 0 when the
	 * request fails or throws.
	 */
	final long getNetworkTime() {

		long now = 0;
		try {
			final NtpClient client = new NtpClient();
			if (client.requestTime(System.getProperty("son.ntp.host", "pool.ntp.org"), 30000)) {
				now = client.getNtpTime();
			}

		} catch (Exception e) {
			Log.e(TAG, "getCurrentNetworkTime", e);
		}

		return now;
	}

	final void routeAfterVersionCheck() {
		try {
			// A null appVersion or any failure in this check is caught below and falls back to
			// resumeSessionOrTutorial.
			AppUpdate appUpdate = AppUtils.checkAppUpdate(this, this.appVersion);

			Log.i(TAG, "appUpdate=" + appUpdate);
			// Any update other than NONE shows the version dialog with the store URL and the
			// update type, and skips all routing.
			if (appUpdate != AppUpdate.NONE) {
				// Create the fragment and show it as a dialog.
				FragmentManager fm = getSupportFragmentManager();
				VersionDialogFragment versionDialog = new VersionDialogFragment();
				// add args
				Bundle args = new Bundle();
				args.putString("URL_STORE", this.appVersion.getStoreUrl());
				args.putSerializable("VERSION", appUpdate);
				versionDialog.setArguments(args);
				versionDialog.show(fm, "mydialog");

			} else {

				if (AppConfig.currentRoute != null) {
					// open new screens
					if (AppConfig.currentRoute == PageRoute.EXTERNAL) {
						Intent externalActivity = new Intent(this,
								ExternalActivity.class);
						externalActivity.putExtra("URL",
								AppConfig.currentRoute.getEndpoint());
						externalActivity.putExtra("DEEP_LINKING", true);
						startActivity(externalActivity);
					} else {
						routeDeepLink();
					}
				} else {
					resumeSessionOrTutorial();
				}
			}
		} catch (Exception e) {
			resumeSessionOrTutorial();
		}
	}

	/**
	 * With both stored tokens non-empty it fetches the account with a tokenized GET (loader 2).
	 * Otherwise it opens the tutorial, so an empty value for either token counts as logged out.
	 */
	public void resumeSessionOrTutorial() {
		final SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(AppConfig.appContext);
		final String accessToken = settings.getString("ACCESS_TOKEN", "");
		final String tokenSecret = settings.getString("TOKEN_SECRET", "");

		if (!accessToken.isEmpty() && !tokenSecret.isEmpty()) {
			Bundle args = new Bundle();
			args.putParcelable("ARGS_URI",
					Uri.parse(AppConfig.ACCOUNT_URL));
			args.putParcelable("ARGS_PARAMS", new Bundle());
			args.putBoolean("ARGS_TOKENIZED", true);
			args.putInt("ARGS_HTTPVERB", HttpMethod.GET.getCode());
			getSupportLoaderManager().restartLoader(
					2, args, SplashActivity.this);
		} else {
			// redirect to tutorial screens
			Intent tutorialIntent;
			tutorialIntent = new Intent(this, TutorialActivity.class);
			startActivity(tutorialIntent);
		}
	}

	/**
	 * Requires AppConfig.account to be set. The phone is checked before photos, so an account with
	 * neither is sent to the phone step.
	 */
	final void routeToNextScreen() {
		// ask for a missing phone or photo before going home
		Account account = AppConfig.account;
		if ((account.getPhone() != null) && (!account.getPhone().equals(""))) {
			if ((account.getPhotos() != null)
					&& (account.getPhotos().size() >= 1)) {
				if (AppConfig.currentRoute != null) {
					AppUtils.openNotificationScreen(this);
				} else {
					Intent homeActivity = new Intent(this, HomeActivity.class);
					// NEW_TASK with CLEAR_TASK removes the splash and all earlier screens, so back
					// from home does not return here.
					homeActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(homeActivity);
				}
			} else {
				Intent registerActivity = new Intent(this,
						RegisterActivity.class);
				registerActivity.putExtra("MISSING_STEP", "MISSING_IMAGE");
				// The tutorial is pushed under the register screen so that back from registration
				// lands on the tutorial.
				TaskStackBuilder
						.create(this)
						.addNextIntentWithParentStack(
								new Intent(this, TutorialActivity.class))
						.addNextIntentWithParentStack(registerActivity)
						.startActivities();
			}
		} else {
			Intent registerActivity = new Intent(this, RegisterActivity.class);
			registerActivity.putExtra("MISSING_STEP", "MISSING_PHONE");
			TaskStackBuilder
					.create(this)
					.addNextIntentWithParentStack(
							new Intent(this, TutorialActivity.class))
					.addNextIntentWithParentStack(registerActivity)
					.startActivities();
		}
	}

	void changeAccount(Bundle params) {
		Log.d(TAG, "changeAccount");

		// The account URL is formatted with the app domain and sent as a tokenized PUT under
		// loader 1.
		final String requestModuleURL = String.format(AppConfig.ACCOUNT_URL,
				getString(R.string.domain));

		Bundle args = new Bundle();
		args.putParcelable("ARGS_URI", Uri.parse(requestModuleURL));
		args.putParcelable("ARGS_PARAMS", params);
		args.putBoolean("ARGS_TOKENIZED", true);
		args.putInt("ARGS_HTTPVERB", HttpMethod.PUT.getCode());

		getSupportLoaderManager().restartLoader(1,
				args, SplashActivity.this);
	}

	private void routeDeepLink() {
		// Only email-validation and password-recovery links need a token exchange; other routes
		// resume the session normally.
		if ((AppConfig.currentRoute == PageRoute.VALIDATEEMAIL)
				|| (AppConfig.currentRoute == PageRoute.RECOVERYPASSWORD)) {
			// The route endpoint is used as the token value sent to the server.
			this.validateToken(AppConfig.currentRoute.getEndpoint());
		} else {
			this.resumeSessionOrTutorial();
		}
	}

	private void validateToken(String token) {
		final Bundle params = new Bundle();
		params.putString(getString(R.string.token), token);
		params.putString(getString(R.string.x_user_agent), AppConfig.userAgent);

		// The temporary-token request is untokenized because no session exists yet; its result is
		// stored by the case 4 handling.
		final String requestModuleURL = AppConfig.TEMPORARY_ACCESS_TOKEN_URL;
		Bundle args = new Bundle();
		args.putParcelable("ARGS_URI", Uri.parse(requestModuleURL));
		args.putParcelable("ARGS_PARAMS", params);
		args.putBoolean("ARGS_TOKENIZED", false);
		args.putInt("ARGS_HTTPVERB", HttpMethod.POST.getCode());

		getSupportLoaderManager().restartLoader(4,
				args, SplashActivity.this);
	}

	/**
	 * Formats a millisecond timestamp in the default time zone and locale; in UTC,
	 * formatDate(86400000L, "dd/MM") gives "02/01".
	 */
	String formatDate(long dateInMilliseconds, String dateFormat) {
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(dateInMilliseconds);
		return sdf.format(calendar.getTime());
	}

}
