/*
 * Captures List<RankCountry> as a generic type for Gson to parse country lists, and holds the
 * NavigationDrawerActivity it was made for.
 */
package com.android.iman.layout;

import com.android.iman.model.RankCountry;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Helper class to parse json
 */
class RankCountryListToken extends TypeToken<List<RankCountry>> {

	final NavigationDrawerActivity activity;
	
	RankCountryListToken(NavigationDrawerActivity activity) {
		this.activity = activity;
	}
}
