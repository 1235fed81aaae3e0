/*
 * The TypeToken subclass keeps List<Error>, so SplashActivity can turn error JSON into typed Error
 * objects.
 */
package com.android.iman.layout;

import com.android.iman.api.model.Error;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class SplashErrorListTypeToken extends TypeToken<List<Error>> {

    final SplashActivity activity;

    SplashErrorListTypeToken(SplashActivity activity) {
	this.activity = activity;
    }
}
