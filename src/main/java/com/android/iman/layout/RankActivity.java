/*
 * Rank screen inside the navigation drawer: at creation it starts loader 21, a GET on the country
 * rankings URL. The loader callbacks build a RestLoader from the bundle, and handleLoadResult
 * parses the response on the main thread. On status 200 the list goes into countries; otherwise
 * the first error goes into error. Each outcome is sent as a message to RankHandler, which gets
 * this activity.
 */
package com.android.iman.layout;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.android.iman.api.ApiResponse;
import com.android.iman.api.HttpMethod;
import com.android.iman.api.RestLoader;
import com.android.iman.api.model.Error;
import com.android.iman.dialogs.AppConfig;
import com.android.iman.dialogs.AppUtils;
import com.android.iman.model.RankCountry;
import com.google.gson.Gson;
import com.sexyono.android.son.R;

import java.util.List;

public class RankActivity extends NavigationDrawerActivity implements LoaderManager.LoaderCallbacks {

    private static final String TAG = RankActivity.class.getName();
    List<RankCountry> countries;
    boolean isLoading;
    Error error;
    RankCountry country;
    /**
     * Message what is the loader id on success or the numeric error code on failure.
     */
    private Handler handler = new RankHandler(this);

    RankFragment backPressHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_navigation_container);
        initNavigationDrawer();

        isLoading = false;


        backPressHandler = new RankFragment();

        Bundle bundle = new Bundle();

        // These four keys are exactly what onCreateLoader reads back; without ARGS_URI,
        // ARGS_PARAMS or ARGS_HTTPVERB it returns null.
        bundle.putParcelable("ARGS_URI", Uri.parse(AppConfig.COUNTRY_RANKINGS_URL));
        bundle.putParcelable("ARGS_PARAMS", new Bundle());
        bundle.putBoolean("ARGS_TOKENIZED", false);
        bundle.putInt("ARGS_HTTPVERB", HttpMethod.GET.getCode());


        // restartLoader drops any earlier loader with id 21, so each creation sends a fresh
        // request.
        getSupportLoaderManager().restartLoader(21, bundle,this);


    }


    @Override
    public void onBackPressed() {
        // Handle back press only if we have an expanded card
        if (backPressHandler.isExpandedCardVisible()) {
            backPressHandler.dismissExpandedCard();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public Loader<ApiResponse> onCreateLoader(int id, Bundle args) {

        RestLoader restLoader = null;

        if (args == null) {
            return restLoader;
        }

        if (!args.containsKey("ARGS_URI")
                || !args.containsKey("ARGS_PARAMS")
                || !args.containsKey("ARGS_HTTPVERB")) {
            return restLoader;
        }

        final Uri apiUri = args.getParcelable("ARGS_URI");

        final Bundle apiParams = args.getParcelable("ARGS_PARAMS");

        final boolean tokenized = args.getBoolean("ARGS_TOKENIZED");

        // The stored code is used as an index into values(), so GET is read back as the constant
        // at that ordinal.
        final HttpMethod httpVerb = HttpMethod.values()[args.getInt("ARGS_HTTPVERB")];

        // The loading dialog opens only when a loader is actually made and is hidden in
        // handleLoadResult.
        AppUtils.showLoadingDialog(this);

        restLoader = new RestLoader(this, httpVerb, apiUri, apiParams, tokenized);

        return restLoader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {

        handleLoadResult(loader, (ApiResponse)data);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    protected String getScreenName() {
        return getString(R.string.screen_rank);
    }

    public void handleLoadResult(Loader<ApiResponse> loader, ApiResponse apiResponse) {
        int statusCode = apiResponse.getStatusCode();
        final String body = apiResponse.getBody();
        AppUtils.hideLoadingDialog();
        // The loader is destroyed once its result is handled, so the same response is not
        // delivered again.
        getSupportLoaderManager().destroyLoader(loader.getId());

        try {
            // 200 status code
            if (statusCode == 200) {
                Gson gson = new Gson();

                switch (loader.getId()) {
                    case 21 : // rank


                        // Parsed into a list of RankCountry through the type of
                        // RankCountryListToken.
                        countries = gson.fromJson(body, (new RankCountryListToken(this)).getType());
                        break;

                }

                handler.sendEmptyMessage(loader.getId());
            }
            // any other status code
            else {
                //Errors
                Gson gson = new Gson();
                // Any failure here, such as an empty list, a null from an empty body or a
                // non-numeric code, is caught below and shown as a connection error.
                List<Error> errors = gson.fromJson(body, (new RateActivityErrorListToken(this)).getType());

                error = errors.get(0);
                // Example: an error code of "404" becomes message 404.
                handler.sendEmptyMessage(Integer.parseInt(errors.get(0).getCode()));

            }
        }
        catch (Exception e) {
            AppUtils.showErrorDialog(this, getString(R.string.error_conection));
        }

    }
}
