/*
 * Shows the account settings screen and sends its changes and account actions to the server
 * through loaders. onResume reads the account with loader 2. onLoadFinished parses it into account
 * and posts the loader id to SettingsHandler, which calls populateSettings to fill the spinner,
 * distance bar and age slider. saveSettings sends only the changed fields with loader 1. Logout
 * and deletion use loaders 19 and 20 and end in logout(). Failed responses store their first Error
 * in error and post that error's numeric code instead. populateSettings needs account, and
 * saveSettings needs the controls that populateSettings creates.
 */
package com.android.iman.layout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.IntentCompat;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.iman.api.ApiResponse;
import com.android.iman.api.HttpMethod;
import com.android.iman.api.RestLoader;
import com.android.iman.api.model.Account;
import com.android.iman.api.model.Error;
import com.android.iman.customcomponents.RangeSeekBar;
import com.android.iman.dialogs.AppConfig;
import com.android.iman.dialogs.AppUtils;
import com.android.iman.dialogs.GenderFilter;
import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.sexyono.android.son.R;

import org.apache.http.HttpStatus;

import java.util.List;

public class SettingsFragment extends Fragment implements LoaderCallbacks<ApiResponse> {

	/**
	 * Log tag that the age and area listeners share as well.
	 */
	final static String TAG = SettingsFragment.class.getName();
	/**
	 * Set from the response of loader 1 or 2 and also copied to AppConfig.account. It stays null
	 * until the first successful read, and populateSettings and saveSettings both dereference it.
	 */
	private Account account;
	/**
	 * Set in onAttach. logout() calls host.onLogout() on it.
	 */
	SettingsHost host;
	private View rootView;
	/**
	 * Created anew on each populateSettings. saveSettings reads its selected min and max.
	 */
	RangeSeekBar<Integer> ageRangeSlider;
	/**
	 * Holds distance minus 10 as its progress, so distance 25 is progress 15.
	 */
	SeekBar areaRangeBar;
	/**
	 * Positions 0, 1 and 2 map to FEMALE, MALE and BOTH in both populateSettings and saveSettings.
	 */
	Spinner lookingSpinner;
	/**
	 * The first Error of the last failed response. It is set before its code is posted, so the
	 * handler's default case can read its message.
	 */
	Error error;
	
	/**
	 * Results are posted as messages, so UI work such as populating, dialogs and finish() runs
	 * after onLoadFinished has returned rather than inside the loader callback.
	 */
	private Handler handler = new SettingsHandler(this);

	/**
	 * Casting here fails at attach time, so logout() can later call host.onLogout() without a type
	 * check.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			host = (SettingsHost) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnSearchingMatchListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager inserts the returned view itself.
		rootView = inflater.inflate(R.layout.fragment_settings, container, false);

		lookingSpinner = (Spinner) rootView.findViewById(R.id.looking);
		ArrayAdapter<CharSequence> lookingAdapter = ArrayAdapter
				.createFromResource(getActivity(), R.array.looking_setting,
						android.R.layout.simple_spinner_item);
		lookingAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The spinner starts on its first entry. populateSettings moves it to the account's value
		// once the account has loaded.
		lookingSpinner.setAdapter(lookingAdapter);

		((Button) rootView.findViewById(R.id.logout)).setOnClickListener(new LogoutClickListener(this));
		((TextView) rootView.findViewById(R.id.delete_account)).setOnClickListener(new DeleteAccountClickListener(this));
		((TextView) rootView.findViewById(R.id.privacy)).setOnClickListener(new PrivacyClickListener(this));
		((TextView) rootView.findViewById(R.id.terms)).setOnClickListener(new TermsClickListener(this));
		((Button) rootView.findViewById(R.id.contact)).setOnClickListener(new ContactClickListener(this));
		return rootView;
	}

	/**
	 * Builds the delete-account confirmation dialog. Accept starts loader 20 and cancel only
	 * closes the dialog. Touching outside does not cancel it, so the user has to press one of the
	 * two buttons.
	 */
	protected void showDeleteConfirmDialog() {
		Log.i(TAG, "showErrorDialog");
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_delete_account);
		dialog.setCanceledOnTouchOutside(false);
		// The transparent window background lets the dialog layout draw its own frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		TextView message = (TextView) dialog.findViewById(R.id.message);
		message.setText(R.string.dialog_delete_account);
		Button acceptbtn = (Button) dialog.findViewById(R.id.button_accept);
		acceptbtn.setOnClickListener(new ConfirmDeleteClickListener(this, dialog));
		Button cancelbtn = (Button) dialog.findViewById(R.id.button_cancel);
		cancelbtn.setOnClickListener(new CancelClickListener(this, dialog));
		dialog.setOnDismissListener(new DialogDismissListener(this));
		dialog.show();
	}

	/**
	 * Rereads the account each time the screen resumes. restartLoader makes sure the data is fresh
	 * instead of a cached result.
	 */
	@Override
	public void onResume() {
		Bundle args = new Bundle();
		args.putParcelable("ARGS_URI", Uri.parse(AppConfig.ACCOUNT_URL));
		args.putParcelable("ARGS_PARAMS", new Bundle());
		args.putBoolean("ARGS_TOKENIZED", true);
		args.putInt("ARGS_HTTPVERB", HttpMethod.GET.getCode());
		// loader 2: read settings
		getActivity().getSupportLoaderManager().restartLoader(2,
				args, this);
		super.onResume();
	}

	/**
	 * Returns null unless args hold the URI, params and verb keys. ARGS_TOKENIZED may be absent,
	 * in which case getBoolean yields false.
	 */
	@Override
	public Loader<ApiResponse> onCreateLoader(int id, Bundle args) {
		Loader<ApiResponse> restLoader = null;
		if (args != null && args.containsKey("ARGS_URI")
				&& args.containsKey("ARGS_PARAMS")
				&& args.containsKey("ARGS_HTTPVERB")) {
			Uri action = args.getParcelable("ARGS_URI");
			Bundle params = args.getParcelable("ARGS_PARAMS");
			boolean authenticated = args.getBoolean("ARGS_TOKENIZED");
			// The stored code is used as an index into values(), so it must equal that constant's
			// position. Any other value throws ArrayIndexOutOfBoundsException.
			HttpMethod method = HttpMethod.values()[args.getInt("ARGS_HTTPVERB")];
			// Paired with hideLoadingDialog in onLoadFinished.
			AppUtils.showLoadingDialog(getActivity());
			restLoader = new RestLoader(getActivity(), method, action, params,
					authenticated);
		}
		return restLoader;
	}

	@Override
	public void onLoadFinished(Loader<ApiResponse> loader, ApiResponse response) {
		int statusCode = response.getStatusCode();
		String result = response.getBody();
		AppUtils.hideLoadingDialog();
		// Destroying the loader stops LoaderManager from delivering the same result again, for
		// example after a restart, so a save or logout is not handled twice.
		getActivity().getSupportLoaderManager().destroyLoader(loader.getId());
		try {
			// Only 200 counts as success. Any other status, even another 2xx, goes to the error
			// branch.
			if(statusCode == HttpStatus.SC_OK){
			switch(loader.getId()) {
			case 1: // settings update
			case 2: // settings read
				Gson gson = new Gson();
				account = gson.fromJson(result, Account.class);
				// Also published globally so other screens see the latest account.
				AppConfig.account = account;
				break;
			default:
				break;
			}
			// The loader id becomes the message code, so SettingsHandler tells 1, 2, 19 and 20
			// apart by it.
			handler.sendEmptyMessage(loader.getId());
			}
			else{
				Gson gson = new Gson();
				// An empty or unparsable error body makes get(0) or parseInt throw. The catch
				// below then shows the connection error. For example, code "11015" posts 11015 and
				// the invalid-session dialog appears.
				List<Error> errors = gson.fromJson(result, new SettingsErrorListTypeToken(this).getType());
				error = errors.get(0);
				handler.sendEmptyMessage(Integer.parseInt(errors.get(0).getCode()));
			}
		} catch (Exception e) {
			// Catches any failure from parsing or dispatch, including a null body, and shows one
			// generic message.
			AppUtils.showErrorDialog(getActivity(), this.getString(R.string.error_conection));
		}

	}

	@Override
	public void onLoaderReset(Loader<ApiResponse> loader) {
	}

	/**
	 * Run by SettingsHandler after loader 2 succeeds. It needs account and rootView to be set.
	 */
	protected void populateSettings() {
		int minAge;
		int maxAge;
		// A null genre throws at the comparison below.
		String looking = account.getLookingGenre();
		AQuery aq = new AQuery(rootView);
		// Any value other than BOTH or FEMALE, matched without case, falls back to position 1.
		if (looking.equalsIgnoreCase(GenderFilter.BOTH.toString()))
			lookingSpinner.setSelection(2);
		else if (looking.equalsIgnoreCase(GenderFilter.FEMALE.toString()))
			lookingSpinner.setSelection(0);
		else
			lookingSpinner.setSelection(1);

		String areaText = String.format(getString(R.string.area_range),
				account.getDistance());
		aq.id(R.id.value_area_range).text(areaText);
		areaRangeBar = (SeekBar) rootView.findViewById(R.id.area_range);
		// For example, distance 25 gives progress 15. The listener is attached afterwards, so this
		// initial set does not log a user selection.
		areaRangeBar.setProgress(account.getDistance() - 10);
		areaRangeBar.setOnSeekBarChangeListener(new AreaRangeChangeListener(
				this, aq));

		String ageText = String.format(getString(R.string.age_range),
				account.getLookingAge().getAgeMin(), account.getLookingAge()
						.getAgeMax());
		aq.id(R.id.value_age_range).text(ageText);

		// Adults get a slider from 18 to 100 and younger users one from 14 to 17, so age 16 yields
		// bounds 14 and 17.
		if (account.getAge() >= 18) {
			minAge = 18;
			maxAge = 100;
		} else {
			minAge = 14;
			maxAge = 17;
		}
		// create RangeSeekBar as Integer range between minAge and maxAge
		ageRangeSlider = new RangeSeekBar<Integer>(minAge, maxAge,
				getActivity());
		// Notify listener while the thumbs are being dragged
		ageRangeSlider.setNotifyWhileDragging(true);
		// handle changed range values
		ageRangeSlider.setOnRangeSeekBarChangeListener(new AgeRangeChangeListener(this, aq));
		ageRangeSlider.setSelectedMinValue(account.getLookingAge().getAgeMin());
		ageRangeSlider.setSelectedMaxValue(account.getLookingAge().getAgeMax());

		ViewGroup layout = (ViewGroup) rootView.findViewById(R.id.age_range);
		// Each resume builds a new slider, so the old one is removed first so that sliders do not
		// pile up in the container.
		layout.removeAllViews();
		layout.addView(ageRangeSlider);
	}

	/**
	 * Sends only the fields that differ from account, using loader 1 as a PUT. If nothing changed,
	 * it closes the activity without a request. It needs populateSettings to have run, since the
	 * bar and slider are created there.
	 */
	public void saveSettings() {
		Bundle s = new Bundle();
		// Undoes the offset from populateSettings: progress 15 gives 25.
		int area_range = areaRangeBar.getProgress()+10;
		int age_min = ageRangeSlider.getSelectedMinValue();
		int age_max = ageRangeSlider.getSelectedMaxValue();
		if(area_range != account.getDistance())
			s.putInt(getActivity().getString(R.string.distance), area_range);
		if(age_min != account.getLookingAge().getAgeMin())
			s.putInt(getActivity().getString(R.string.age_min),age_min);
		if(age_max != account.getLookingAge().getAgeMax())
			s.putInt(getActivity().getString(R.string.age_max), age_max);
		String current = account.getLookingGenre();
		// Starting from the current value means a spinner position outside 0 to 2 sends no genre
		// change.
		String looking = current;
		switch (lookingSpinner.getSelectedItemPosition()) {
		case 0:
			looking = GenderFilter.FEMALE.toString();
			break;
		case 1:
			looking = GenderFilter.MALE.toString();
			break;
		case 2:
			looking = GenderFilter.BOTH.toString();
			break;
		}
		if(!current.equalsIgnoreCase(looking))
			s.putString(getActivity().getString(R.string.looking_for_genre), looking);

		if(!s.isEmpty()){
			// Set before the request, so it stays true even if the update later fails.
			AppConfig.settingsChanged = true;
			AppUtils.showLoadingDialog(getActivity());
			Bundle args = new Bundle();
			args.putParcelable("ARGS_URI", Uri.parse(AppConfig.ACCOUNT_URL));
			args.putParcelable("ARGS_PARAMS", s);
			args.putBoolean("ARGS_TOKENIZED", true);
			args.putInt("ARGS_HTTPVERB",HttpMethod.PUT.getCode());
			// loader 1: update settings
			getActivity().getSupportLoaderManager().restartLoader(
					1, args, this);
		}
		else {
			// Nothing changed, so the screen closes at once.
			getActivity().finish();
		}
	}

	/**
	 * Runs after logout (19) or account deletion (20) succeeds. The two calls on
	 * AppConfig.apiClient only run when its d() returns true.
	 */
	final void logout() {
		if(AppConfig.apiClient.d()){  	 
			com.google.android.gms.location.f.b.a(AppConfig.apiClient, AppConfig.pendingIntent);
			 AppConfig.apiClient.c();
		 }
		// The host is told first, then tokens are cleared, then the tutorial is opened.
		host.onLogout();
		AppUtils.clearTokens();
		Intent tutorialIntent = new Intent(getActivity(),
				TutorialActivity.class);
		// makeRestartActivityTask clears the task and makes the tutorial its new root, so Back
		// cannot return to the logged-in screens.
		startActivity(IntentCompat.makeRestartActivityTask(tutorialIntent
				.getComponent()));
	}
}
