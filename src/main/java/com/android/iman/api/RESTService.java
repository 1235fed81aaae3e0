package com.android.iman.api;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.android.iman.api.model.Account;
import com.android.iman.dialogs.AppConfig;
import com.google.gson.Gson;

/**
 * Tokenized account request outside any screen: ARGS_URI (default the account URL), ARGS_PARAMS
 * and ARGS_HTTPVERB (an HttpMethod, default PUT). The account the server answers with becomes
 * AppConfig.account.
 */
public class RESTService extends IntentService {

    public RESTService() {
        super("com.android.iman.api.RESTService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing verb defaults to PUT and a missing URI to the account URL. A missing params
        // bundle stays null, and execute treats it as empty.
        HttpMethod verb = intent.hasExtra("ARGS_HTTPVERB")
                ? (HttpMethod) intent.getSerializableExtra("ARGS_HTTPVERB") : HttpMethod.PUT;
        Uri uri = intent.hasExtra("ARGS_URI")
                ? intent.getParcelableExtra("ARGS_URI") : Uri.parse(AppConfig.ACCOUNT_URL);
        Bundle params = intent.getBundleExtra("ARGS_PARAMS");
        ApiResponse response = RestLoader.execute(this, verb, uri, params, true);
        // Only status 200 replaces AppConfig.account. Any other status, including 0 for a failed
        // connection, leaves it as it was.
        if (response.getStatusCode() == 200) {
            AppConfig.account = new Gson().fromJson(response.getBody(), Account.class);
        }
    }
}
