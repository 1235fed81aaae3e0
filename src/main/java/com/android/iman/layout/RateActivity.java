/*
 * Rate screen in the navigation drawer; it requests the same country rankings as the rank screen,
 * with loader 21 and a GET, when created. RateActivityHandler, given this activity, receives the
 * loader id after a 200 response stores countries, or the first error's code after any other
 * status stores error. The menu adds women and men items, which are check toggles. The flow is:
 * onCreate builds the request bundle, onCreateLoader turns it into a RestLoader, and
 * onLoadFinished hands the response to handleLoadResult.
 */
package com.android.iman.layout;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuItem;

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

public class RateActivity extends NavigationDrawerActivity implements LoaderManager.LoaderCallbacks {

    private static final String TAG = RateActivity.class.getName();
    List<RankCountry> countries;
    Error error;
    /**
     * Gets loader ids on success and parsed error codes on failure.
     */
    private Handler handler = new RateActivityHandler(this);
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_container);


        initNavigationDrawer();


        Bundle bundle = new Bundle();

        bundle.putParcelable("ARGS_URI", Uri.parse(AppConfig.COUNTRY_RANKINGS_URL));
        bundle.putParcelable("ARGS_PARAMS", new Bundle());
        bundle.putBoolean("ARGS_TOKENIZED", false);
        bundle.putInt("ARGS_HTTPVERB", HttpMethod.GET.getCode());


        // Id 21 is the one handleLoadResult matches to store countries.
        getSupportLoaderManager().restartLoader(21, bundle,this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_rate, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        // Women and men each flip their own checked state and consume the click; nothing else
        // reacts to them here.
        switch (item.getItemId()) {
            case R.id.women:
                item.setChecked(!item.isChecked());
                result = true;
                break;
            case R.id.men:
                item.setChecked(!item.isChecked());
                result = true;
                break;
            default:
                // Other items, home included, fall through to the drawer toggle in the base class.
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public Loader<ApiResponse> onCreateLoader(int id, Bundle args) {

        RestLoader restLoader = null;

        if (args == null) {
            return restLoader;
        }

        // A bundle missing any of these three keys gives no loader; ARGS_TOKENIZED may be absent
        // and then reads as false.
        if (!args.containsKey("ARGS_URI")
                || !args.containsKey("ARGS_PARAMS")
                || !args.containsKey("ARGS_HTTPVERB")) {
            return restLoader;
        }

        final Uri apiUri = args.getParcelable("ARGS_URI");

        final Bundle apiParams = args.getParcelable("ARGS_PARAMS");

        final boolean tokenized = args.getBoolean("ARGS_TOKENIZED");

        // Uses the int written from HttpMethod.GET.getCode() as an ordinal in values().
        final HttpMethod httpVerb = HttpMethod.values()[args.getInt("ARGS_HTTPVERB")];

        // Shown before the request runs; handleLoadResult always hides it, whatever the status.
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
        // Returns the same string as the rank screen.
        return getString(R.string.screen_rank);
    }

    public void handleLoadResult(Loader<ApiResponse> loader, ApiResponse apiResponse) {
        int statusCode = apiResponse.getStatusCode();
        final String body = apiResponse.getBody();
        AppUtils.hideLoadingDialog();
        // Destroying the loader after its result keeps the response from coming back a second
        // time.
        getSupportLoaderManager().destroyLoader(loader.getId());

        try {
            // 200 status code
            if (statusCode == 200) {
                Gson gson = new Gson();

                switch (loader.getId()) {
                    case 21 : // rank


                        countries = gson.fromJson(body, (new RankCountryListToken(this)).getType());
                        break;

                }

                // With only loader 21 started, the success message is 21.
                handler.sendEmptyMessage(loader.getId());
            }
            // any other status code
            else {
                //Errors
                Gson gson = new Gson();
                // Only the first error is used; an unparsable body or a missing or non-numeric
                // code throws and falls to the catch.
                List<Error> errors = gson.fromJson(body, (new RateActivityErrorListToken(this)).getType());

                error = errors.get(0);
                handler.sendEmptyMessage(Integer.parseInt(errors.get(0).getCode()));

            }
        }
        catch (Exception e) {
            // Covers parse errors as well as network failures, all with the same connection
            // message.
            AppUtils.showErrorDialog(this, getString(R.string.error_conection));
        }

    }

}
