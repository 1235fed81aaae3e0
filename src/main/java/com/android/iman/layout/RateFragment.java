/*
 * Shows accounts one at a time for the user to rate, filtered by a country chosen from a spinner.
 * Choosing a country calls loadAccounts, which builds the rankings URL and restarts loader 1, 2 or
 * 3 depending on gender. handleLoadResult parses the reply into accounts and posts the loader id
 * to RateFragmentHandler, which calls showNextAccount. Each positive rating from
 * RatingChangeListener shows the next account, and when the list runs out it is fetched again for
 * the same country. Failures post the server's error code instead, with the error kept in the
 * error field.
 */
package com.android.iman.layout;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.iman.api.ApiResponse;
import com.android.iman.api.HttpMethod;
import com.android.iman.api.RestLoader;
import com.android.iman.api.model.Account;
import com.android.iman.api.model.Error;
import com.android.iman.dialogs.AppConfig;
import com.android.iman.dialogs.AppUtils;
import com.android.iman.dialogs.GenderFilter;
import com.android.iman.model.RankCountry;
import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.sexyono.android.son.R;

import java.util.ArrayList;
import java.util.List;

public class RateFragment extends Fragment implements LoaderManager.LoaderCallbacks<ApiResponse>{
	 
	private static final String TAG = RateFragment.class.getName();
	private View rootView;
	/**
	 * Index of the next account that showNextAccount will display; it is reset to 0 when a list
	 * arrives or the end is reached.
	 */
	private int accountIndex;
	List<RankCountry> countries;
	List<Account> accounts;
	/**
	 * Last selected country id, set by the spinner listener and reused when the list is reloaded.
	 */
	String countryId;
	/**
	 * Set in handleLoadResult just before it posts an error code that RateFragmentHandler reads.
	 */
	Error error;
	RatingBar ratingBar;
	ViewGroup ratingLabel;
	ProgressBar loadingBar;
	private Handler handler = new RateFragmentHandler(this);

	/**
	 * Returns a new instance of RateFragment for the specified country and gender.
	 */
	static RateFragment newInstance(String countryId, GenderFilter gender) {
		RateFragment f = new RateFragment();

		Bundle args = new Bundle();
		args.putString("country_id", countryId);
        args.putSerializable("gender", gender);
		f.setArguments(args);

		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list must be passed under "countries"; a null list fails here. The copy keeps the
		// placeholder out of the caller's list.
		countries = new ArrayList<RankCountry>((List<RankCountry>) getArguments().getSerializable("countries"));
		// A placeholder with an empty id and the rank_country label heads the spinner. Selecting
		// it loads accounts with an empty country, which loadAccounts turns into no country path.
		countries.add(0, new RankCountry("", getString(R.string.rank_country), ""));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		rootView = inflater.inflate(R.layout.layout_rate, container, false);
		loadingBar = (ProgressBar) rootView.findViewById(R.id.loading_bar);
		// The bar stays visible until handleLoadResult hides it on the first response.
		loadingBar.setVisibility(View.VISIBLE);
		ratingBar = (RatingBar) rootView.findViewById(R.id.ratingBar);
		ratingLabel = (ViewGroup) rootView.findViewById(R.id.rating_label);
		final TextView label = (TextView) rootView.findViewById(R.id.score);
		ratingBar.setOnTouchListener(new RatingTouchListener(this, label));
		ratingBar.setOnRatingBarChangeListener(new RatingChangeListener(this, label));
		
		//Country spinner initialization.
		Spinner spCountry = (Spinner)rootView. findViewById(R.id.countries_spinner);  
        ArrayAdapter<RankCountry> dataAdapter = new ArrayAdapter<RankCountry>(getActivity(),
                android.R.layout.simple_spinner_item, countries);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spCountry.setAdapter(dataAdapter);
        
        int position = AppUtils.findCountryIndexByName(getActivity(), countries);
        // The found index is applied only when it lies inside the list; otherwise the spinner
        // stays at position 0, the placeholder.
        if (position < countries.size()) spCountry.setSelection(position);
        // The spinner reports its current selection to this listener after layout, which triggers
        // the first loadAccounts.
        spCountry.setOnItemSelectedListener(new RateCountrySelectedListener(this));
		return rootView;
	}

	@Override
	public Loader<ApiResponse> onCreateLoader(int id, Bundle args) {
		Loader<ApiResponse> loader = null;
		if(args != null && args.containsKey("ARGS_URI") &&
        		args.containsKey("ARGS_PARAMS") && args.containsKey("ARGS_HTTPVERB")) {
        	Uri uri = args.getParcelable("ARGS_URI");
			Bundle params = args.getParcelable("ARGS_PARAMS");
			boolean tokenized = args.getBoolean("ARGS_TOKENIZED");
			// The stored code is used as an index into HttpMethod.values(), so it must equal the
			// verb's declaration position.
			HttpMethod httpVerb = HttpMethod.values()[args.getInt("ARGS_HTTPVERB")];
			loader = new RestLoader(getActivity(), httpVerb, uri, params, tokenized);
		}
		return loader; 
	}

	@Override
	public void onLoadFinished(Loader<ApiResponse> loader, ApiResponse result) {
		handleLoadResult(loader, result);
	}
	
	public void handleLoadResult(Loader<ApiResponse> loader, ApiResponse result) {
		int responseCode = result.getStatusCode();
		String resultString = result.getBody();
		loadingBar.setVisibility(View.GONE);
		// Destroying the loader after handling keeps LoaderManager from redelivering this result.
		getActivity().getSupportLoaderManager().destroyLoader(loader.getId());
		try {
			if ( responseCode==200 ) {
				Gson gson = new Gson();
				// Only loader ids 1 to 3, the gender-filtered ranking loads, carry an account
				// list. Other ids parse nothing but still post their id.
				switch (loader.getId()) {
					case 1:
					case 2:
					case 3:
		        		accounts = gson.fromJson(resultString, new AccountListToken(this).getType());
		        		accountIndex = 0;
		        		break;
		        	default:
		        		break;
	        	}
			
				// RateFragmentHandler shows the first account for ids 1 to 3.
				handler.sendEmptyMessage(loader.getId());
			} else {
				Gson gson = new Gson();
				List<Error> errors = gson.fromJson(resultString, 
							new RateFragmentErrorListToken(this).getType());
				error = errors.get(0);
				// The first error's code, parsed as a number, becomes the message; a non-numeric
				// code throws into the catch below.
				handler.sendEmptyMessage(Integer.parseInt(errors.get(0).getCode()));
			}
		
		
		} catch (Exception ex){
			AppUtils.showErrorDialog(getActivity(), getString(R.string.error_conection));
		}
		return;
	}

	@Override
	public void onLoaderReset(Loader<ApiResponse> loader) {
	}
	
	/**
	 * Shows the account at the current index and advances it; at the end it resets to zero and
	 * reloads, unless the list is empty or has not come yet.
	 */
	final void showNextAccount() {
		if (accounts != null && accountIndex < accounts.size()) {
			Account account = accounts.get(accountIndex);
			String subtitle = String.format(getActivity().getString(R.string.couple_item_subtitle), 
	                   account.getAge());
	        AQuery aQuery = new AQuery(rootView);
	        // The image comes from the account's first photo, so each account needs at least one
	        // photo; image_default is the fallback drawable.
	        aQuery.id(R.id.image).image( accounts.get(accountIndex).getPhotos().get(0).getUri(), false, false, 0, R.drawable.image_default);
	        aQuery.id(R.id.name).text(account.getName().concat(", ")) ;
	        // The score view shows the 1-based position, so index 0 shows 1. The rating listeners
	        // later write the vote into this same view.
	        aQuery.id(R.id.score).text(String.valueOf(accountIndex + 1));
	        aQuery.id(R.id.age).text(subtitle);
	        accountIndex++;
        } else if (accounts != null && !accounts.isEmpty()) {
        	accountIndex = 0;
        	// After the last account, for example with index 5 in a 5-item list, the same country
        	// is fetched again for both genders.
        	loadAccounts(countryId, GenderFilter.BOTH);
        }
		// Resetting to 0 fires RatingChangeListener with a rating of 0, which it ignores, so this
		// call does not advance again.
		ratingBar.setRating(0);

		ratingLabel.setVisibility(View.INVISIBLE);
	}
	
	final void loadAccounts(String countryId, GenderFilter gender) {
		// Gender BOTH adds nothing, while the other genders add ?genre= followed by the gender's
		// text.
		String path = gender == GenderFilter.BOTH? "": "?genre=".concat(gender.toString());
		// A country id such as es puts /es before that suffix, while a null or empty id adds no
		// country segment. With es and BOTH the suffix is /es.
		path = countryId != null && !countryId.isEmpty()? 
				"/".concat(countryId).concat(path): countryId == null? "".concat(path): path; 
		// RANKINGS_URL is a format string with one slot for this suffix.
		String url = String.format(AppConfig.RANKINGS_URL, path);
		
		Bundle bundle = new Bundle();
		bundle.putParcelable("ARGS_URI", Uri.parse(url));
		bundle.putParcelable("ARGS_PARAMS", new Bundle());
		bundle.putBoolean("ARGS_TOKENIZED", false);
		bundle.putInt("ARGS_HTTPVERB", HttpMethod.GET.getCode());
		// The Loader's id depends on the gender filter
		int loaderId = 1;
		// Each gender gets its own loader id: 1 for both, 2 for male and 3 for female.
		// restartLoader replaces any running load with the same id.
		loaderId = gender == GenderFilter.MALE? 2 : gender == GenderFilter.FEMALE? 3 : 1;
		
		getActivity().getSupportLoaderManager().restartLoader(loaderId, bundle, this);
	}
	
}
