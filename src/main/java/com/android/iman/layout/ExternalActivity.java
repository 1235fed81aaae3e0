package com.android.iman.layout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.android.iman.dialogs.AppConfig;
import com.sexyono.android.son.R;

/**
 * Shows the page of the "URL" extra. Opened from a deep link ("DEEP_LINKING"), leaving it starts
 * the app again from the splash screen with the route consumed.
 */
public class ExternalActivity extends Activity {

    WebView webView;
    boolean deepLinking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_external);

        // A missing extra means a normal launch, where back leaves as usual.
        deepLinking = getIntent().getBooleanExtra("DEEP_LINKING", false);

        webView = (WebView) findViewById(R.id.content_web);
        webView.setWebViewClient(new ExternalWebViewClient(this));
        webView.setWebChromeClient(new ExternalChromeClient(this));
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and only leaves from the first page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else if (deepLinking) {
            // Cleared so the splash screen does not follow the same route again.
            AppConfig.currentRoute = null;
            Intent splash = new Intent(this, SplashActivity.class);
            // Reuses an existing splash and closes what sits above it.
            splash.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(splash);
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
