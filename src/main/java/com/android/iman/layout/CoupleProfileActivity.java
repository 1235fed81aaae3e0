/*
 * Shows the couple's account in a ProfileFragment with role 2, hides the vote buttons and offers a
 * ban action in the menu. Reports and bans are sent with RestLoader: sendReport uses loader 11 and
 * setBanned loader 12, each showing a loading dialog that onLoadFinished hides. A 200 status sends
 * the loader id to CoupleProfileHandler as the message; any other status parses the first server
 * error, stores it in error and sends its numeric code instead. Any exception while handling the
 * result shows a connection error dialog.
 */
package com.android.iman.layout;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.android.iman.api.ApiResponse;
import com.android.iman.api.HttpMethod;
import com.android.iman.api.RestLoader;
import com.android.iman.api.model.Couple;
import com.android.iman.api.model.Error;
import com.android.iman.dialogs.AppConfig;
import com.android.iman.dialogs.AppUtils;
import com.google.gson.Gson;
import com.sexyono.android.son.R;

import java.util.List;

/**
 * Profile of the "USER" couple, opened from its chat; the menu bans or reports it (loader 11
 * reports, loader 12 bans).
 */
public class CoupleProfileActivity extends AnalyticsActivity implements LoaderManager.LoaderCallbacks<ApiResponse> {

    Couple couple;
    /**
     * First error of the last failed request; it is set before its code is sent to the handler.
     */
    Error error;
    private Handler handler = new CoupleProfileHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The layout is shared with MatchProfileActivity; the row of vote buttons is not used for
        // a couple.
        findViewById(R.id.buttons).setVisibility(View.GONE);

        // The "USER" extra must be present: its account is read right below and its ids by the
        // menu.
        couple = (Couple) getIntent().getSerializableExtra("USER");

        ProfileFragment profileFragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putInt("PROFILE_ROLE", 2);
        args.putSerializable("USER", couple.getAccount());
        profileFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, profileFragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ban, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_ban) {
            AppUtils.showBanDialog(couple.getId(), couple.getAccount().getId(), this);
        } else if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Posts the report built by the report dialog; with ban the couple is banned as well.
     */
    public void sendReport(Bundle args, boolean ban) {
        AppUtils.showLoadingDialog(this);
        // Reports and bans use different loader ids, so sending both at once does not make one
        // request restart the other.
        getSupportLoaderManager().restartLoader(11, args, this);
        if (ban)
            setBanned(null, true);
    }

    /**
     * Bans the couple: with build the request is made here, else the given one is sent.
     */
    public void setBanned(Bundle args, boolean build) {
        // Without build, args must already hold ARGS_URI and ARGS_PARAMS, or onCreateLoader
        // returns no loader.
        if (build) {
            Bundle params = new Bundle();
            params.putBoolean(getString(R.string.banned), true);
            args = new Bundle();
            // A tokenized PUT to this couple's URL with the banned parameter set to true.
            args.putParcelable("ARGS_URI", Uri.parse(String.format(AppConfig.COUPLE_URL, couple.getId())));
            args.putParcelable("ARGS_PARAMS", params);
            args.putBoolean("ARGS_TOKENIZED", true);
            args.putInt("ARGS_HTTPVERB", HttpMethod.PUT.getCode());
        }
        AppUtils.showLoadingDialog(this);
        getSupportLoaderManager().restartLoader(12, args, this);
    }

    @Override
    public Loader<ApiResponse> onCreateLoader(int id, Bundle args) {
        RestLoader loader = null;
        // A null or incomplete bundle yields no loader.
        if (args != null && args.containsKey("ARGS_URI") && args.containsKey("ARGS_PARAMS")) {
            Uri uri = args.getParcelable("ARGS_URI");
            Bundle params = args.getParcelable("ARGS_PARAMS");
            boolean tokenized = args.getBoolean("ARGS_TOKENIZED");
            // The stored code is used as an index into values(), so each HttpMethod code must
            // equal its constant's position.
            HttpMethod verb = HttpMethod.values()[args.getInt("ARGS_HTTPVERB")];
            loader = new RestLoader(this, verb, uri, params, tokenized);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<ApiResponse> loader, ApiResponse result) {
        int status = result.getStatusCode();
        String data = result.getBody();
        AppUtils.hideLoadingDialog();
        // Destroying the finished loader keeps it from delivering this result again, for example
        // after a configuration change.
        getSupportLoaderManager().destroyLoader(loader.getId());
        try {
            if (status == 200) {
                handler.sendEmptyMessage(loader.getId());
            } else {
                // An empty list, a body that is not an error list or a non-numeric code throws and
                // ends in the catch below.
                List<Error> errors = new Gson().fromJson(data, new CoupleProfileErrorListToken(this).getType());
                error = errors.get(0);
                handler.sendEmptyMessage(Integer.parseInt(error.getCode()));
            }
        } catch (Exception e) {
            AppUtils.showErrorDialog(this, getString(R.string.error_conection));
        }
    }

    @Override
    public void onLoaderReset(Loader<ApiResponse> loader) {
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.screen_couple_profile);
    }
}
