package com.android.iman;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.android.iman.api.RESTService;
import com.android.iman.api.model.Coordinates;
import com.android.iman.dialogs.AppConfig;
import com.android.iman.dialogs.AppUtils;
import com.sexyono.android.son.R;

/**
 * Runs each intent on a worker thread, one at a time, so two updates never interleave their
 * preference reads and writes.
 */
public class LocationHelper extends IntentService
{
    public LocationHelper()
    {
        super("com.android.iman.LocationHelper");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        //conseguir la nueva ubicación
        Location lastLocation = intent.getParcelableExtra("com.google.android.location.LOCATION");

        //comprobar si la nueva ubicación es distinta a la anterior
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AppConfig.appContext);
        // 0 means no location stored yet, so the first real fix always differs and is saved.
        Float lat = preferences.getFloat("LOCATION_LAT", 0f);
        Float lon = preferences.getFloat("LOCATION_LON", 0f);

        //Obtener coordenadas de la última ubicación
        Coordinates lastCoordinates = new Coordinates();
        lastCoordinates.setLatitude(lat);
        lastCoordinates.setLongitude(lon);

        //Obtener coordenadas de la nueva ubicación
        Coordinates newCoordinates = AppUtils.toCoordinates(lastLocation);

        // Only a changed position writes preferences and calls the server; a repeated fix is
        // dropped.
        if(!newCoordinates.equals(lastCoordinates))
        {
            //guardar en memoria la fecha y hora actual junto con la nueva ubicación
            preferences = PreferenceManager.getDefaultSharedPreferences(AppConfig.appContext);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong("LOCATION_DATE", System.currentTimeMillis());
            // Values are stored as float, so the next comparison sees the same precision as the
            // one saved.
            editor.putFloat("LOCATION_LAT", newCoordinates.getLatitude());
            editor.putFloat("LOCATION_LON", newCoordinates.getLongitude());
            // apply() writes in the background; the request below does not wait for it.
            editor.apply();

            //Parametros de actualizar ubicación
            Bundle params = new Bundle();
            // Parameter names come from string resources and must match what the server expects.
            params.putString(AppConfig.appContext.getString(R.string.latitude), String.valueOf(newCoordinates.getLatitude()));
            params.putString(AppConfig.appContext.getString(R.string.longitude), String.valueOf(newCoordinates.getLongitude()));

            //realizar servicio web para guardar la nueva posición
            Intent i = new Intent(AppConfig.appContext, RESTService.class);
            // Target URL is AppConfig.ACCOUNT_URL as read at the moment this intent is handled.
            i.putExtra("ARGS_URI", Uri.parse(AppConfig.ACCOUNT_URL));
            i.putExtra("ARGS_PARAMS", params);
            AppConfig.appContext.startService( i );
        }
    }
}
