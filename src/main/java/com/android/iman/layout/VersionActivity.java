/*
 * Update prompt screen that reads the update type and store URL from its intent and shows a dialog
 * once in onResume. The dialog's accept, cancel and dismiss events go to three listener classes,
 * which can call back into goHome, openStore and redirectIfLoggedIn. For a mandatory update the
 * back key sends the task to the background instead of leaving the screen.
 */
package com.android.iman.layout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.android.iman.api.model.AppVersion.AppUpdate;
import com.android.iman.dialogs.AppConfig;
import com.sexyono.android.son.R;

public class VersionActivity extends Activity {

	/**
	 * Null until the first onResume; it stays set after that, so the dialog is not built again on
	 * later resumes.
	 */
	Dialog dialog;
	AppUpdate updateType;
	private String storeUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		// Both extras come from the starting intent; a missing VERSION leaves updateType null,
		// which is handled as a suggested update.
		this.updateType = (AppUpdate) getIntent().getSerializableExtra(
				"VERSION");
		this.storeUrl = getIntent().getStringExtra("URL_STORE");
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean result = true;

		// Back is always consumed and never closes the screen. A mandatory update moves the task
		// to the background, and any other update type ignores the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (this.updateType == AppUpdate.MANDATORY) {
				this.moveTaskToBack(true);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (this.dialog == null) {
			Log.i(VersionActivity.class.getSimpleName(), "appUpdate="
					+ this.updateType);
			// Only MANDATORY gets the mandatory message; every other value, null included, gets
			// the suggestion text.
			if (this.updateType == AppUpdate.MANDATORY) {
				this.showUpdateDialog(getString(R.string.update_mandatory));
			} else {
				this.showUpdateDialog(getString(R.string.update_sugestion));
			}
		}
	}

	/**
	 * Starts the launcher's home screen in a new task, leaving this activity in place underneath.
	 */
	final void goHome() {
		final Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startMain);
	}

	private void showUpdateDialog(String message) {
		this.dialog = new Dialog(VersionActivity.this);
		this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.dialog.setContentView(R.layout.dialog_cancelable);
		// Touches outside the dialog do not close it, so only its buttons or a cancel can end it.
		this.dialog.setCanceledOnTouchOutside(false);
		this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		Log.i(VersionActivity.class.getSimpleName(), "showAlertAcceptDialog");
		TextView title = (TextView) this.dialog.findViewById(R.id.title);
		title.setText(R.string.dialog_version_title);
		TextView messageText = (TextView) this.dialog.findViewById(R.id.message);
		messageText.setText(message);

		Button acceptButton = (Button) this.dialog
				.findViewById(R.id.button_accept);
		acceptButton.setOnClickListener(new VersionUpdateClickListener(this));

		Button cancelButton = (Button) this.dialog
				.findViewById(R.id.button_cancel);
		cancelButton.setOnClickListener(new VersionDialogButtonListener(this));

		// Dismissal is handled by its own listener, separate from the two button listeners.
		this.dialog.setOnDismissListener(new VersionDialogDismissListener(this));
		this.dialog.show();
	}

	final void openStore() {
		try {
			Intent storeIntent;
			// A null or invalid storeUrl, or no app able to view it, throws here and is only
			// logged.
			storeIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(this.storeUrl));
			startActivity(storeIntent);
		} catch (Exception e) {
			Log.e(VersionActivity.class.getSimpleName(),
					"error launching google play store", e);
		}
	}

	/**
	 * Opens LoginActivity in session mode when both stored tokens are non-empty; with either token
	 * missing it does nothing.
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
