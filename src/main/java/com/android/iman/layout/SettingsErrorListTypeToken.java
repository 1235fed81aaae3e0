/*
 * The TypeToken subclass keeps List<Error>, so SettingsFragment can parse error responses with
 * Gson.
 */
package com.android.iman.layout;

import com.android.iman.api.model.Error;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class SettingsErrorListTypeToken extends TypeToken<List<Error>> {

	final SettingsFragment fragment;

	SettingsErrorListTypeToken(SettingsFragment fragment) {
	    this.fragment = fragment;
	}
}
