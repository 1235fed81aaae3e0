/*
 * Takes the country list from the "countries" argument and puts a placeholder in front of it.
 * Every spinner selection builds an untokenized GET for that country's rankings and runs it on the
 * activity's loader 22; onLoadFinished turns a 200 body into accounts for a new RankAdapter, or
 * shows the invalid session dialog for code 11015 and the server message for other errors. A
 * tapped cell grows expandedCard from the cell's bounds to the whole fragment, and
 * ImageExpandClickListener gets those bounds to shrink it back. runningAnimator holds the running
 * animation so a new tap can cancel it first; isExpandedCardVisible and dismissExpandedCard let
 * callers check and collapse the card.
 */
package com.android.iman.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import com.android.iman.api.ApiResponse;
import com.android.iman.api.HttpMethod;
import com.android.iman.api.RestLoader;
import com.android.iman.api.model.Account;
import com.android.iman.api.model.Error;
import com.android.iman.dialogs.AppConfig;
import com.android.iman.dialogs.AppUtils;
import com.android.iman.layout.adapter.RankAdapter;
import com.android.iman.model.RankCountry;
import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.sexyono.android.son.R;

import org.lucasr.twowayview.ItemClickSupport;
import org.lucasr.twowayview.TwoWayView;

import java.util.List;

/**
 * Ranking grid of the country picked in the spinner (the first entry ranks all countries) with
 * loader 22; a tap zooms the account's photo out of its cell, a tap on the photo or back shrinks it.
 */
public class RankFragment extends Fragment implements LoaderCallbacks<ApiResponse>,
        AdapterView.OnItemSelectedListener, ItemClickSupport.OnItemClickListener {

    List<RankCountry> countries;
    List<Account> accounts;
    TwoWayView recyclerView;
    ImageView expandedCard;
    Animator runningAnimator;
    /**
     * Platform short animation duration in milliseconds, used for the expand animation.
     */
    int shortAnimTime;
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        countries = (List<RankCountry>) getArguments().getSerializable("countries");
        // A placeholder with an empty id goes first, as in RateFragment.
        countries.add(0, new RankCountry("", getString(R.string.rank_country), ""));
        shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_rank, container, false);
        recyclerView = (TwoWayView) rootView.findViewById(R.id.rank_list);
        expandedCard = (ImageView) rootView.findViewById(R.id.expanded_card);
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(this);

        Spinner spCountry = (Spinner) rootView.findViewById(R.id.countries_spinner);
        ArrayAdapter<RankCountry> dataAdapter = new ArrayAdapter<RankCountry>(getActivity(),
                android.R.layout.simple_spinner_item, countries);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spCountry.setAdapter(dataAdapter);
        int position = AppUtils.findCountryIndexByName(getActivity(), countries);
        // Only the upper bound is checked: a position at or past the end leaves the spinner on its
        // first entry, the placeholder.
        if (position < countries.size()) spCountry.setSelection(position);
        // The listener is set after setSelection, but Spinner still reports the selection once
        // laid out, so the first ranking is loaded then.
        spCountry.setOnItemSelectedListener(this);
        return rootView;
    }

    boolean isExpandedCardVisible() {
        // False before onCreateView has found the card.
        return expandedCard != null && expandedCard.getVisibility() == View.VISIBLE;
    }

    void dismissExpandedCard() {
        // The card's click listener is the collapse animation.
        expandedCard.performClick();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
        RankCountry country = (RankCountry) adapterView.getItemAtPosition(pos);
        // For example "es" gives ".../rankings/es" and the placeholder ".../rankings".
        String path = country.getId().isEmpty() ? "" : "/".concat(country.getId());
        Bundle bundle = new Bundle();
        bundle.putParcelable("ARGS_URI", Uri.parse(String.format(AppConfig.RANKINGS_URL, path)));
        bundle.putParcelable("ARGS_PARAMS", new Bundle());
        // Rankings are requested without a token and with no parameters.
        bundle.putBoolean("ARGS_TOKENIZED", false);
        bundle.putInt("ARGS_HTTPVERB", HttpMethod.GET.getCode());
        AppUtils.showLoadingDialog(getActivity());
        // restartLoader on id 22 replaces a ranking request still running, so only the latest
        // country's result arrives.
        getActivity().getSupportLoaderManager().restartLoader(22, bundle, this);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public Loader<ApiResponse> onCreateLoader(int id, Bundle args) {
        // args is never null here: this loader is only started from onItemSelected with a full
        // bundle.
        Uri uri = args.getParcelable("ARGS_URI");
        Bundle params = args.getParcelable("ARGS_PARAMS");
        HttpMethod httpVerb = HttpMethod.values()[args.getInt("ARGS_HTTPVERB")];
        return new RestLoader(getActivity(), httpVerb, uri, params, args.getBoolean("ARGS_TOKENIZED"));
    }

    @Override
    public void onLoadFinished(Loader<ApiResponse> loader, ApiResponse result) {
        AppUtils.hideLoadingDialog();
        // The finished loader is destroyed so it does not deliver this result again.
        getActivity().getSupportLoaderManager().destroyLoader(loader.getId());
        Gson gson = new Gson();
        try {
            if (result.getStatusCode() == 200) {
                // A new list and a new adapter replace the old ones on every country change.
                accounts = gson.fromJson(result.getBody(), new AccountListToken(this).getType());
                recyclerView.setAdapter(new RankAdapter(getActivity(), recyclerView, accounts));
            } else {
                List<Error> errors = gson.fromJson(result.getBody(), new RateFragmentErrorListToken(this).getType());
                // 11015 is answered with the invalid session dialog; any other code shows the
                // server's own message.
                if (Integer.parseInt(errors.get(0).getCode()) == 11015) {
                    AppUtils.showInvalidSessionDialog(getActivity());
                } else {
                    AppUtils.showErrorDialog(getActivity(), errors.get(0).getMessage());
                }
            }
        } catch (Exception e) {
            // Covers an unreadable body, an empty error list or a non-numeric code.
            AppUtils.showErrorDialog(getActivity(), getString(R.string.error_conection));
        }
    }

    @Override
    public void onLoaderReset(Loader<ApiResponse> loader) {
    }

    /**
     * Grows the card from the tapped cell to the whole screen while the grid fades; the bounds and
     * scale it started from are handed to ImageExpandClickListener for the way back.
     */
    @Override
    public void onItemClick(RecyclerView parent, View view, int position, long id) {
        if (runningAnimator != null) {
            // A tap during an animation stops it first, so two animations never move the card at
            // once.
            runningAnimator.cancel();
        }
        // The grid shows the list in reverse order, as RankAdapter binds it.
        Account account = accounts.get(accounts.size() - (position + 1));
        // The first photo is shown; with no photos the default image is used.
        if (account.getPhotos() != null && account.getPhotos().size() > 0) {
            new AQuery(rootView).id(expandedCard).image(account.getPhotos().get(0).getUri(), false, false, 0,
                    R.drawable.image_default);
        } else {
            expandedCard.setImageResource(R.drawable.image_default);
        }

        Rect startBounds = new Rect();
        Rect finalBounds = new Rect();
        Point globalOffset = new Point();
        // Both rects are global; offsetting them by the root's global origin makes them relative
        // to the root, where the card's X and Y live. For a root at (0, 100) and a cell at (40,
        // 300, 140, 400), the start becomes (40, 200, 140, 300).
        view.getGlobalVisibleRect(startBounds);
        rootView.getGlobalVisibleRect(finalBounds, globalOffset);
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);
        // The start bounds are widened on one side to the final aspect ratio, so the card scales
        // evenly.
        float startScale;
        // For a 1080x1920 root and a 200x200 cell, 0.5625 is below 1, so the else branch runs:
        // startScale = 200 / 1080 ≈ 0.185, delta = (0.185 × 1920 − 200) / 2 ≈ 77.8, and top and
        // bottom move out by 77, since the compound assignment truncates to the int field.
        if ((float) finalBounds.width() / finalBounds.height()
                > (float) startBounds.width() / startBounds.height()) {
            startScale = (float) startBounds.height() / finalBounds.height();
            float delta = (startScale * finalBounds.width() - startBounds.width()) / 2;
            startBounds.left -= delta;
            startBounds.right += delta;
        } else {
            startScale = (float) startBounds.width() / finalBounds.width();
            float delta = (startScale * finalBounds.height() - startBounds.height()) / 2;
            startBounds.top -= delta;
            startBounds.bottom += delta;
        }

        expandedCard.setVisibility(View.VISIBLE);
        // A pivot at the top-left corner makes the scale grow from the point that the X and Y
        // animations move, so the card stays on those bounds.
        expandedCard.setPivotX(0f);
        expandedCard.setPivotY(0f);
        AnimatorSet set = new AnimatorSet();
        // All five animators run together; the grid fades to 0.2 alpha behind the card.
        set.play(ObjectAnimator.ofFloat(expandedCard, View.X, startBounds.left, finalBounds.left))
            .with(ObjectAnimator.ofFloat(recyclerView, "alpha", 1, 0.2f))
            .with(ObjectAnimator.ofFloat(expandedCard, View.Y, startBounds.top, finalBounds.top))
            .with(ObjectAnimator.ofFloat(expandedCard, View.SCALE_X, startScale, 1f))
            .with(ObjectAnimator.ofFloat(expandedCard, View.SCALE_Y, startScale, 1f));
        set.setDuration(shortAnimTime);
        set.setInterpolator(new DecelerateInterpolator());
        // onAnimationEnd also runs after cancel, so runningAnimator is cleared either way.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                runningAnimator = null;
            }
        });
        set.start();
        runningAnimator = set;
        // The collapse listener gets the start bounds and scale to run this animation in reverse.
        expandedCard.setOnClickListener(new ImageExpandClickListener(this, startBounds, startScale));
    }
}
