/*
 * Captures the generic type List<Error> for Gson, letting RateFragment parse an error response
 * body into a list of errors.
 */
package com.android.iman.layout;

import android.support.v4.app.Fragment;

import com.android.iman.api.model.Error;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Helper class to parse json
 */
class RateFragmentErrorListToken extends TypeToken<List<Error>> {

	final Fragment fragment;
	
	RateFragmentErrorListToken(Fragment rateFragment) {
		this.fragment = rateFragment;
	}
}
