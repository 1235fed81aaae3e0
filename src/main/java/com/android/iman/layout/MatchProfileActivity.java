/*
 * Shows the match's account in a ProfileFragment with role 1 and handles the like and dislike
 * buttons, each ending the activity with a result for the caller. The report menu item opens the
 * report dialog for the account id, and the dialog calls sendReport, which runs a RestLoader on id
 * 11 behind a loading dialog. onLoadFinished hides the dialog, destroys the loader and passes
 * either the loader id (status 200) or the first server error's code to MatchProfileHandler,
 * keeping that error in the error field. Failures while reading the result show a connection error
 * dialog.
 */
package com.android.iman.layout;

import android.app.Activity;
import android.content.Intent;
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
import com.android.iman.api.model.Error;
import com.android.iman.api.model.Match;
import com.android.iman.dialogs.AppUtils;
import com.google.gson.Gson;
import com.sexyono.android.son.R;

import java.util.List;

/**
 * Profile of the "USER" match. Like and dislike return "VOTE_MATCH" to the deck; a report
 * returns a dislike once the server took it.
 */
public class MatchProfileActivity extends AnalyticsActivity implements LoaderManager.LoaderCallbacks<ApiResponse>, View.OnClickListener {

    Match match;
    /**
     * First error of the last failed request, stored before its code goes to the handler.
     */
    Error error;
    private Handler handler = new MatchProfileHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The "USER" extra must be present: its account is read right below and by the report
        // action.
        match = (Match) getIntent().getSerializableExtra("USER");

        findViewById(R.id.like).setOnClickListener(this);
        findViewById(R.id.dislike).setOnClickListener(this);

        ProfileFragment profileFragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putInt("PROFILE_ROLE", 1);
        args.putSerializable("USER", match.getAccount());
        profileFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, profileFragment).commit();
    }

    @Override
    public void onClick(View v) {
        Intent data = new Intent();
        // Only the like button gives "LIKE_IT"; any other clicked view, here the dislike button,
        // gives "DISLIKE".
        data.putExtra("VOTE_MATCH", v.getId() == R.id.like ? "LIKE_IT" : "DISLIKE");
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_match_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_report) {
            AppUtils.showReportDialog(match.getAccount().getId(), this);
        } else if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Posts the report built by the report dialog on loader 11.
     */
    public void sendReport(Bundle args) {
        AppUtils.showLoadingDialog(this);
        // restartLoader drops an earlier id 11 loader, so only the latest report's result is
        // delivered.
        getSupportLoaderManager().restartLoader(11, args, this);
    }

    @Override
    public Loader<ApiResponse> onCreateLoader(int id, Bundle args) {
        RestLoader loader = null;
        // Without ARGS_URI and ARGS_PARAMS no loader is created.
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
        // Destroying the finished loader keeps it from delivering this result again.
        getSupportLoaderManager().destroyLoader(loader.getId());
        try {
            if (status == 200) {
                handler.sendEmptyMessage(loader.getId());
            } else {
                // An empty list, an unreadable body or a non-numeric code throws and lands in the
                // catch below.
                List<Error> errors = new Gson().fromJson(data, new MatchErrorListType(this).getType());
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
        return getString(R.string.screen_match_profile);
    }
}
