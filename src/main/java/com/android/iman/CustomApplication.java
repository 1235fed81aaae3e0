package com.android.iman;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.iman.dialogs.AppConfig;
import com.android.iman.dialogs.AppUtils;
import com.androidquery.callback.BitmapAjaxCallback;
import com.google.android.gms.b.e;
import com.google.android.gms.b.o;
import com.sexyono.android.son.R;

import java.util.HashMap;

/**
 * Process-wide Application subclass; onCreate runs before any activity or service, so the static
 * AppConfig fields set here are ready for them.
 */
public class CustomApplication extends Application
{
    private static final String logTag = CustomApplication.class.getName();

    HashMap<TrackerType, o> trackers = new HashMap<TrackerType, o>();

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Init de la aplicación
        AppConfig.appContext = this;
        // AppConfig.appContext must be assigned before this call and before any other component reads
        // AppConfig.
        AppConfig.localIpAddress = AppUtils.getLocalIpAddress();

        // Construir User-Agent
        String version = String.valueOf(Build.VERSION.RELEASE);
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Returns an empty string when no operator is known, which leaves a double space in the
        // agent.
        String operator = manager.getNetworkOperatorName();
        String appVersion = "(not-found)";
        try
        {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }
        // Example: release "5.1", operator "Movistar", versionName "2.3" gives "Android(5.1)
        // Movistar - v2.3".
        AppConfig.userAgent = "Android(" + version + ") " + operator + " - v" + appVersion;
        Log.i(logTag,AppConfig.userAgent );

        // Any failure here, such as a missing system drawable id, is swallowed so startup
        // continues without the tint.
        try{
            //Colorear el brillo de overscroll del sistema con el color principal
            int glowDrawableId = getResources().getIdentifier("overscroll_glow", "drawable", "android");
            Drawable androidGlow      = getResources().getDrawable(glowDrawableId);
            int color = getResources().getColor(R.color.primary_color);
            androidGlow.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }catch (Exception e){}
    }

    @Override
    public void onLowMemory()
    {
        // Frees the image cache when the system reports memory pressure.
        BitmapAjaxCallback.clearCache();
    }

    /**
     * Gets the default {@link com.google.android.gms.b.o} for this {@link android.app.Application}.
     * @return o tracker for your application
     */
    public synchronized o getTracker(TrackerType trackerId)
    {
        //for now only the default tracker is supported
        if (!trackers.containsKey(trackerId))
        {

            // Built at most once per key; every key gets a tracker from the same app_tracker
            // config.
            o t = e.a(this).a(R.xml.app_tracker);
            trackers.put(trackerId, t);

        }
        // synchronized keeps two threads from both seeing the key missing and building two
        // trackers.
        return trackers.get(trackerId);
    }
}
