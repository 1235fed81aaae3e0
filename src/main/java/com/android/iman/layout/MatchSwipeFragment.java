/*
 * Shows fetched matches as a swipe deck and sends one vote per card. Cards leave through the fling
 * listener, whose exit callbacks call sendVote; the like and dislike buttons and the profile
 * screen's result all fling the top card and so reach those same callbacks. sendVote starts a PUT
 * loader with id 14 and drops the head of matches, so the list head tracks the top card.
 * onLoadFinished parses the reply into couple or error and posts a code that MatchSwipeHandler
 * turns into the match dialog or an error dialog.
 */
package com.android.iman.layout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.iman.api.ApiResponse;
import com.android.iman.api.HttpMethod;
import com.android.iman.api.RestLoader;
import com.android.iman.api.model.Account;
import com.android.iman.api.model.Couple;
import com.android.iman.api.model.Error;
import com.android.iman.api.model.Match;
import com.android.iman.api.model.Photo;
import com.android.iman.dialogs.AppConfig;
import com.android.iman.dialogs.AppUtils;
import com.android.iman.layout.adapter.MatchAdapter;
import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.lorentzos.flingswipe.SwipeFlingAdapterView;
import com.sexyono.android.son.R;

import java.util.List;

public class MatchSwipeFragment extends Fragment implements LoaderManager.LoaderCallbacks<ApiResponse> {

    private static final String TAG = MatchSwipeFragment.class.getName();
    ActionBarActivity activity;
    /**
     * Host activity, told when the deck is empty; set in onAttach.
     */
    OnDeckEmptyListener listener;
    private MatchAdapter adapter;
    /**
     * Matches in deck order; index 0 is the card on top, read by openProfile and sendVote.
     */
    private List<Match> matches;
    SwipeFlingAdapterView swipeView;
    /**
     * Couple returned by the last successful vote, read by MatchSwipeHandler for the match dialog.
     */
    Couple couple;
    /**
     * First error of the last failed reply, shown by MatchSwipeHandler for codes it has no case
     * for.
     */
    Error error;
    /**
     * Created with the fragment, so handleMessage runs on the looper of the thread that built it.
     */
    private Handler handler = new MatchSwipeHandler(this);

    @Override
    public void onLoaderReset(Loader<ApiResponse> loader) {
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // The host must be an ActionBarActivity implementing OnDeckEmptyListener; otherwise
        // attaching throws ClassCastException.
        activity = (ActionBarActivity) context;
        try {
            listener = (OnDeckEmptyListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnSearchingMatchListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.fragment_home, container, false);

        ImageButton like = (ImageButton) rootView.findViewById(R.id.like);
        ImageButton dislike = (ImageButton) rootView.findViewById(R.id.dislike);
        ImageButton info = (ImageButton) rootView.findViewById(R.id.info);

        // Retrieve data from the bundle:
        Bundle args = getArguments();
        if (args != null) {
            // The caller must put the list under MATCHES; with no arguments the layout shows but
            // nothing is wired up.
            matches = (List<Match>) args.getSerializable("MATCHES");
            // An empty or missing list reports an empty deck at once and leaves swipeView null and
            // the buttons without listeners.
            if (matches == null || matches.size() == 0)
                listener.notifyDeckEmpty();
            else {
                adapter = new MatchAdapter(getActivity(), matches);
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                //set the listener and the adapter
                swipeView = (SwipeFlingAdapterView) rootView.findViewById(R.id.frame);
                swipeView.setAdapter(adapter);
                // The fling listener sends the vote; the buttons below only fling the top card, so
                // every path reaches the vote through the same exit callback.
                swipeView.setFlingListener(new CardFlingListener(this));
                swipeView.setOnItemClickListener(new CardItemClickListener(this));
                // Setup listener
                like.setOnClickListener(new LikeClickListener(this));
                dislike.setOnClickListener(new DislikeClickListener(this));
                info.setOnClickListener(new InfoClickListener(this));
            }
        }
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes from openProfile; a LIKE_IT or DISLIKE verdict from the profile
        // screen flings the top card, which sends the vote as a swipe would.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                String voteStatus = data.getStringExtra("VOTE_MATCH");
                if (voteStatus != null) {
                    if (voteStatus.equals("LIKE_IT"))
                        swipeView.getTopCardListener().selectRight();
                    else if (voteStatus.equals("DISLIKE"))
                        swipeView.getTopCardListener().selectLeft();
                }
            }
        }
    }

    /**
     * Shows the full-screen match dialog for a couple returned by a successful vote. Any
     * exception silently skips the dialog.
     */
    void showMatchDialog(final Couple couple) {
        try {
            final Dialog alertDialog = new Dialog(activity, R.style.full_screen_dialog); //create a new dialog
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //remove the title

            View view = activity.getLayoutInflater().inflate(R.layout.dialog_match, null); //create from xml
            alertDialog.setContentView(view); //set the content view (view)
            // Full-screen, match-parent and transparent so the dialog layout covers the whole
            // screen with its own background.
            alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, //set flags
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            AQuery query = new AQuery(view);
            Account account = AppConfig.account;
            // Each check guards one step of the chain, so an account without a usable first photo
            // leaves the own-photo view as the layout defines it.
            if (account != null && account.getPhotos() != null && account.getPhotos().size() > 0 && account.getPhotos().get(0) != null) {
                String uriMe = account.getPhotos().get(0).getUri();
                query.id(R.id.me).image(uriMe);
            }
            // The matched account's name fills the format placeholder of couple_found_message.
            String message = String.format(getString(R.string.couple_found_message), couple.getAccount().getName());
            // The match photo, like the user's own, is only set when the first photo exists.
            List<Photo> matchPhotos = couple.getAccount().getPhotos();
            ((TextView) alertDialog.findViewById(R.id.message)).setText(message);
            if (matchPhotos != null && matchPhotos.size() > 0) {
                query.id(R.id.match).image(matchPhotos.get(0).getUri());
            }
            Log.i(TAG, "showAlertAcceptDialog");

            Button buttonChat = (Button) alertDialog.findViewById(R.id.button_chat); //define button positive
            buttonChat.setOnClickListener(new ChatClickListener(this, couple, alertDialog));

            Button buttonNext = (Button) alertDialog.findViewById(R.id.button_next);
            buttonNext.setOnClickListener(new NextClickListener(this, alertDialog));

            alertDialog.show(); //show dialog
        } catch (Exception e) {
        }
    }

    final void openProfile() {
        Intent intent = new Intent(activity, MatchProfileActivity.class);
        // Index 0 is the top card because sendVote removes each voted match from the head.
        intent.putExtra("USER", matches.get(0));
        // Request code 1 lets onActivityResult turn the profile screen's verdict into a swipe.
        startActivityForResult(intent, 1);
    }

    public void sendVote(boolean confirmed) {
        try {
            AppUtils.sendAnalyticsEvent(activity.getString(R.string.screen_home), activity);

            Bundle params = new Bundle(); //create the params
            params.putBoolean("confirmed", confirmed);

            // The top match's id fills the format placeholder of MATCH_URL, building the vote
            // endpoint for that match.
            String url = String.format(AppConfig.MATCH_URL, matches.get(0).getId());

            Bundle bundle = new Bundle(); //create the bundle
            bundle.putParcelable("ARGS_URI", Uri.parse(url));
            // onCreateLoader reads these keys and needs both the URI and the params to build a
            // loader.
            bundle.putParcelable("ARGS_PARAMS", params);
            bundle.putBoolean("ARGS_TOKENIZED", true);

            // restartLoader makes each vote create a new loader with id 14 instead of reusing the
            // previous one.
            activity.getSupportLoaderManager().restartLoader(14, bundle, this); //start the operation

            // sendVote runs in the fling listener's exit callback, while the card still counts as
            // animating, so these select calls do nothing more.
            if (confirmed)
                swipeView.getTopCardListener().selectRight();
            else
                swipeView.getTopCardListener().selectLeft();
            // Removing the head keeps index 0 aligned with the next card; the adapter refresh
            // redraws the deck from the shortened list.
            if (matches.size() > 0) {
                matches.remove(0);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public Loader<ApiResponse> onCreateLoader(int id, Bundle args) {
        RestLoader loader = null;
        // Only id 14 with both URI and params yields a loader; any other call returns null. A
        // missing ARGS_TOKENIZED reads as false.
        if (args != null && args.containsKey("ARGS_URI") && args.containsKey("ARGS_PARAMS")) {
            Uri uri = args.getParcelable("ARGS_URI");
            Bundle params = args.getParcelable("ARGS_PARAMS");
            boolean tokenized = args.getBoolean("ARGS_TOKENIZED");
            switch (id) {
                case 14:
                    loader = new RestLoader(activity, HttpMethod.PUT, uri, params, tokenized);
                    break;
            }
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<ApiResponse> loader, ApiResponse result) {
        int status = result.getStatusCode();
        String data = result.getBody();
        // Destroying the finished loader drops its cached result so LoaderManager does not deliver
        // the same vote reply again.
        if (activity != null)
            activity.getSupportLoaderManager().destroyLoader(loader.getId());
        try {
            // A 200 reply of [] means the vote made no couple, and nothing happens; any other 200
            // body is the new couple.
            if (status != 200 || !data.equals("[]")) {
                if (status == 200) {
                    couple = new Gson().fromJson(data, Couple.class);
                    // couple is set before the code is posted, so MatchSwipeHandler reads the
                    // fresh value.
                    handler.sendEmptyMessage(loader.getId());
                } else {
                    List<Error> list = new Gson().fromJson(data, new ErrorListTypeToken(this).getType());
                    error = list.get(0);
                    // The error's code becomes the message code; for example code 11015 brings up
                    // the invalid-session dialog.
                    handler.sendEmptyMessage(Integer.parseInt(list.get(0).getCode()));
                }
            }
        } catch (Exception e) {
            // An unparseable body, empty error list, non-numeric code or null body ends here as
            // code -1, the connection-error dialog.
            handler.sendEmptyMessage(-1);
        }
    }
}
