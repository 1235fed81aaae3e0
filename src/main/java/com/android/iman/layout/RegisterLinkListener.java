/*
 * Opens the terms page: each tap starts ExternalActivity from the registration fragment, with
 * AppConfig.TERMS_URL under the "URL" extra.
 */
package com.android.iman.layout;

import android.content.Intent;
import android.view.View;

import com.android.iman.dialogs.AppConfig;

class RegisterLinkListener implements android.view.View.OnClickListener {
    final RegisterDetailFragment fragment;

    RegisterLinkListener(RegisterDetailFragment registerDetailFragment) {
        fragment = registerDetailFragment;
    }

    @Override
    public void onClick(View v) {
        Intent intentWebView = new Intent(fragment.getActivity(),
                ExternalActivity.class);
        intentWebView.putExtra("URL", AppConfig.TERMS_URL);
        fragment.startActivity(intentWebView);
    }
}
