/*
 * Tutorial screen that pages through intro pages and offers login and register buttons. It can
 * also run REST requests as loaders, showing a loading dialog while they run. Loader 0's success
 * response is stored as OAuth tokens in the default SharedPreferences. Each result is then passed
 * to TutorialHandler as a message: the loader id on success, or the first error's code on failure.
 */
package com.android.iman.layout;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Window;
import android.widget.Button;

import com.android.iman.api.ApiResponse;
import com.android.iman.api.HttpMethod;
import com.android.iman.api.RestLoader;
import com.android.iman.api.model.Account;
import com.android.iman.api.model.Error;
import com.android.iman.api.model.Oauth;
import com.android.iman.customcomponents.IconPageIndicator;
import com.android.iman.dialogs.AppConfig;
import com.android.iman.dialogs.AppUtils;
import com.sexyono.android.son.R;

import java.lang.reflect.Type;
import java.util.List;

public class TutorialActivity extends FragmentActivity implements
		LoaderCallbacks<ApiResponse> {
	private static final String TAG = TutorialActivity.class.getName();
	Account account;
	Error error;
	/**
	 * Gets the loader-id or error-code messages sent by handleLoadResult.
	 */
	private Handler handler = new TutorialHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);
		setupViewPager();
		Button loginButton = (Button) findViewById(R.id.btn_login);
		Button registerButton = (Button) findViewById(R.id.btn_register);
		// The same login listener class is reused by the link-accounts dialog with the dialog
		// passed in.
		loginButton.setOnClickListener(new TutorialLoginClickListener(this));
		registerButton.setOnClickListener(new TutorialRegisterClickListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		AppUtils.sendAnalyticsEvent(getString(R.string.screen_tutorial), this);
	}

	private void setupViewPager() {
		Log.i(TAG, "setViewPager");
		TutorialPagerAdapter mTutorialPagerAdapter = new TutorialPagerAdapter(
				this, getSupportFragmentManager());
		ViewPager mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mTutorialPagerAdapter);
		// Up to three pages on each side of the current one stay alive, so swiping back does not
		// rebuild them.
		mViewPager.setOffscreenPageLimit(3);
		IconPageIndicator mIndicator = (IconPageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mViewPager);
	}

	@Override
	public Loader<ApiResponse> onCreateLoader(final int id, Bundle args) {
		RestLoader restLoader = null;

		// A loader is made, and the loading dialog shown, only when URI and params are both
		// present; otherwise null is returned.
		if (args != null && args.containsKey("ARGS_URI")
				&& args.containsKey("ARGS_PARAMS")) {
			final Uri action = args.getParcelable("ARGS_URI");
			final Bundle params = args.getParcelable("ARGS_PARAMS");
			final boolean needsTokenization = args
					.getBoolean("ARGS_TOKENIZED");
			final int httpverb = args.getInt("ARGS_HTTPVERB");
			// The stored int indexes HttpMethod.values(), so callers must store getCode() values
			// that match the enum order.
			final HttpMethod httpMethod = HttpMethod.values()[httpverb];
			AppUtils.showLoadingDialog(TutorialActivity.this);
			restLoader = new RestLoader(this, httpMethod, action, params,
					needsTokenization);
		}
		return restLoader;
	}

	// loader callbacks

	@Override
	public void onLoadFinished(final Loader<ApiResponse> loader,
			final ApiResponse response) {
		// Every finished load goes through handleLoadResult; nothing is held that a reset would
		// need to free.
		handleLoadResult(loader, response);
	}

	@Override
	public void onLoaderReset(final Loader<ApiResponse> loader) {

	}

	public void handleLoadResult(final Loader<ApiResponse> loader,
			final ApiResponse response) {
		int status = response.getStatusCode();
		String body = response.getBody();
		// The loading dialog from onCreateLoader is hidden before any branching, so it closes on
		// success, failure and exceptions alike.
		AppUtils.hideLoadingDialog();
		// The loader is destroyed first so that its id can be restarted and the result is not
		// delivered again.
		getSupportLoaderManager().destroyLoader(loader.getId());
		try {
			if (status == 200) {
				com.google.gson.Gson gson = new com.google.gson.Gson();
				switch (loader.getId()) {
				case 0:
					// Only id 0 has a body to store; other successful ids just forward their id to
					// the handler.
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
				this.handler.sendEmptyMessage(loader.getId());
			} else {
				List<Error> errors;
				com.google.gson.Gson gson = new com.google.gson.Gson();
				Type errorListType = new TutorialErrorListTypeToken(this).getType();
				errors = gson.fromJson(body, errorListType);
				// The first error is kept for the handler, and its code becomes the message
				// number, so "401" sends 401.
				this.error = errors.get(0);
				this.handler.sendEmptyMessage(Integer.parseInt(errors.get(0)
						.getCode()));
			}
		} catch (Exception e) {
			// Unlike the splash screen, a failure here shows the error dialog but leaves the
			// activity open.
			AppUtils.showErrorDialog(this, getString(R.string.error_conection));
		}

	}

	final void showLinkAccountsDialog() {
		// Builds a title-less dialog with a transparent window background so that only the custom
		// layout is drawn.
		final Dialog dialog = new Dialog(TutorialActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_link_accounts);

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		Button buttonSubmit = (Button) dialog.findViewById(R.id.button_accept);
		// Accepting goes through the login listener with this dialog, and cancelling through the
		// dismiss listener.
		buttonSubmit.setOnClickListener(new TutorialLoginClickListener(this,
				dialog));
		Button buttonCancel = (Button) dialog.findViewById(R.id.button_cancel);
		buttonCancel.setOnClickListener(new TutorialDismissClickListener(this,
				dialog));
		dialog.show();

	}

	/**
	 * Opens LoginActivity in session mode only when both stored tokens are non-empty; otherwise it
	 * does nothing.
	 */
	final void redirectIfLoggedIn() {
		final SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(AppConfig.appContext);
		final String accessToken = settings.getString("ACCESS_TOKEN", "");
		final String tokenSecret = settings.getString("TOKEN_SECRET", "");

		if (!accessToken.isEmpty() && !tokenSecret.isEmpty()) {
			Intent loginActivity = new Intent(this, LoginActivity.class);
			loginActivity.putExtra("LOGIN_SESION", true);
			startActivity(loginActivity);

		}
	}

}
