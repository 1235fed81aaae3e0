/*
 * Captures the generic type List<Error> for Gson, so an error response body can be parsed into a
 * list of errors.
 */
package com.android.iman.layout;

import com.android.iman.api.model.Error;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Helper class to parse json
 */
class RateActivityErrorListToken extends TypeToken<List<Error>> {

	final NavigationDrawerActivity activity;
	
	RateActivityErrorListToken(NavigationDrawerActivity rateActivity) {
		this.activity = rateActivity;
	}
}
