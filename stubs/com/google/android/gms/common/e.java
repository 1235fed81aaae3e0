/*
 * Stand-in for Play services' availability utility (obfuscated com.google.android.gms.common.e).
 * Here the service the app needs is the platform location service: a(Context) reports whether the
 * device has one, a(status, activity, requestCode) gives a dialog that explains a failed status and
 * opens the location settings for the given request code.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

public class e {
    /**
     * Only SUCCESS or SERVICE_MISSING come back here, where Play services can also report disabled
     * or outdated.
     */
    public static int a(Context context) {
        return context.getSystemService(Context.LOCATION_SERVICE) != null
                ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }

    public static Dialog a(int status, final Activity activity, final int requestCode) {
        String message = status == ConnectionResult.SERVICE_DISABLED ? "Location services are disabled."
                : status == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED ? "Location services need an update."
                : "Location services are not available on this device.";
        return new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).create();
    }
}
