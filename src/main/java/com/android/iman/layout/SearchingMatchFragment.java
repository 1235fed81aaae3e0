/*
 * Searches for matches while showing an animated marker. Each resume fetches the list with a GET
 * loader with id 15; onLoadFinished stores the parsed list or error and posts a code to
 * loadHandler, which passes a non-empty list to the host activity or starts a RetryTimerThread.
 * That thread reports back through handler, reloading or, once retryCount reaches four, showing
 * the no-match label and retry button.
 */
package com.android.iman.layout;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.iman.api.ApiResponse;
import com.android.iman.api.HttpMethod;
import com.android.iman.api.RestLoader;
import com.android.iman.api.model.Error;
import com.android.iman.api.model.Match;
import com.android.iman.dialogs.AppConfig;
import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.sexyono.android.son.R;

import java.util.List;

public class SearchingMatchFragment extends Fragment implements LoaderManager.LoaderCallbacks<ApiResponse> {
    private static final String TAG = SearchingMatchFragment.class.getName();
    ActionBarActivity activity;
    Animation riseAnimation;
    ImageView marker;
    TextView label;
    Button retryButton;
    /**
     * Current retry timer; LoadMatchesHandler starts it, and it is interrupted on pause or when
     * matches arrive.
     */
    Thread waitThread;
    OnMatchesFoundListener listener;
    /**
     * Timed retries used so far, 0 to 4; only the retry button resets it, so it carries over
     * across pause and resume.
     */
    int retryCount;
    List<Match> matches;
    Error error;
    /**
     * Receives RetryTimerThread's 0 and 1 codes, while loadHandler receives loader outcomes; both
     * run on the looper of the thread that creates the fragment.
     */
    final Handler handler = new SearchingHandler(this);
    Handler loadHandler = new LoadMatchesHandler(this);

    @Override
    public void onLoaderReset(Loader<ApiResponse> loader) {
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        activity = (ActionBarActivity) context;
        try {
            listener = (OnMatchesFoundListener) context;
        } catch (ClassCastException e) {
            // A host activity that does not implement OnMatchesFoundListener fails here at attach
            // time.
            throw new ClassCastException(context.toString() + " must implement OnSearchingMatchListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_searching, container, false);

        marker = (ImageView) rootView.findViewById(R.id.marker);
        riseAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.sun_rise);
        marker.startAnimation(riseAnimation);
        retryButton = (Button) rootView.findViewById(R.id.retry);
        label = (TextView) rootView.findViewById(R.id.searching_label);

        retryButton.setOnClickListener(new SearchRetryClickListener(this));

        // Shows the user's first photo as avatar only when the account has at least one.
        if (AppConfig.account != null && AppConfig.account.getPhotos() != null && AppConfig.account.getPhotos().size() > 0) {
            AQuery query = new AQuery(rootView);
            query.id(R.id.avatar).image(AppConfig.account.getPhotos().get(0).getUri(), false, true, 300, R.drawable.image_default);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume starts a new search, including the first one after onCreateView.
        loadMatches();
    }

    @Override
    public void onPause() {
        if (waitThread != null)
            waitThread.interrupt();
        // Removing a pending code 15 keeps a result that arrived just before pausing from being
        // handled while paused.
        if (loadHandler != null)
            loadHandler.removeMessages(15);
        super.onPause();
    }

    final void showNoMatch() {
        label.setText(R.string.not_match_found);
        retryButton.setVisibility(View.VISIBLE);
        marker.clearAnimation();
    }

    final void loadMatches() {
        Log.i(TAG, "loadMatches");
        if (activity != null) {
            Bundle bundle = new Bundle(); //create the bundle
            bundle.putParcelable("ARGS_URI", Uri.parse(AppConfig.MATCHES_URL));
            bundle.putParcelable("ARGS_PARAMS", new Bundle());
            bundle.putBoolean("ARGS_TOKENIZED", true);
            // restartLoader drops any earlier loader with id 15, so each call sends a fresh
            // request.
            activity.getSupportLoaderManager().restartLoader(15, bundle, this); //start the operation
        }
    }

    @Override
    public Loader<ApiResponse> onCreateLoader(int id, Bundle args) {
        RestLoader loader = null;
        if (args != null && args.containsKey("ARGS_URI") && args.containsKey("ARGS_PARAMS")) {
            Uri uri = args.getParcelable("ARGS_URI");
            Bundle params = args.getParcelable("ARGS_PARAMS");
            boolean tokenized = args.getBoolean("ARGS_TOKENIZED");

            loader = new RestLoader(activity, HttpMethod.GET, uri, params, tokenized);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<ApiResponse> loader, ApiResponse result) {
        int status = result.getStatusCode();
        String data = result.getBody();
        if (loader != null) {
            // Destroying the finished loader drops its cached result so LoaderManager does not
            // deliver it again.
            activity.getSupportLoaderManager().destroyLoader(loader.getId());
        }
        try {
            // A 200 reply with an empty body is handled by the error branch, not as an empty match
            // list.
            if (status != 200 || data.equals("")) {
                List<Error> list = new Gson().fromJson(data, new SearchErrorListTypeToken(this).getType());
                error = list.get(0);
                loadHandler.sendEmptyMessage(Integer.parseInt(list.get(0).getCode()));
            } else {
                // A body of [] gives an empty list, which LoadMatchesHandler answers with a timed
                // retry: five empty replies in a row mean four 8-second waits, 32 seconds in all,
                // before the no-match state.
                matches = new Gson().fromJson(data, new MatchListTypeToken(this).getType());
                loadHandler.sendEmptyMessage(loader.getId());
            }
        } catch (Exception e) {
            // Any parse failure, empty error list or non-numeric error code reports a connection
            // error.
            loadHandler.sendEmptyMessage(-1);
        }
    }
}
