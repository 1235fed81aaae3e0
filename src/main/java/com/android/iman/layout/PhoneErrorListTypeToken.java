/*
 * The TypeToken subclass keeps the List<Error> type, so Gson can parse an error array for
 * RegisterPhoneFragment.
 */
package com.android.iman.layout;

import com.android.iman.api.model.Error;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class PhoneErrorListTypeToken extends TypeToken<List<Error>> {

	final RegisterPhoneFragment owner;

	PhoneErrorListTypeToken(RegisterPhoneFragment owner) {
	    this.owner = owner;
	}
}
