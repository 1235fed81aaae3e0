package com.android.iman.layout;

import android.content.Intent;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import com.android.iman.api.HttpMethod;
import com.android.iman.api.RESTService;
import com.android.iman.dialogs.AppConfig;
import com.android.iman.dialogs.AppUtils;

/**
 * Base activity that refreshes the account and reports the screen on resume.
 */
public abstract class AnalyticsActivity extends ActionBarActivity {
    private static final String TAG = AnalyticsActivity.class.getName();

    @Override
    protected void onResume() {
        // Refreshes the logged account info
        if (AppConfig.account == null) {
            Intent intent = new Intent(AppConfig.appContext, RESTService.class);
            intent.putExtra("ARGS_HTTPVERB",
                    HttpMethod.GET);
            startService(intent);
        }
        // Screen tracking runs on every resume, before super.onResume().
        trackScreen();
        super.onResume();
    }
    
  /**
   * Reports the current screen to analytics.
   */
    public void trackScreen() {
        // Analytics failures are logged and never stop the activity from resuming.
        try {
            AppUtils.sendAnalyticsEvent(this.getScreenName(), this);
        } catch (Exception e) {
            Log.e(TAG, "GA4 ERROR", e);
        }
    }

    /**
     * Return the screen name
     * @return The screen name
     */
    protected abstract String getScreenName();
}
