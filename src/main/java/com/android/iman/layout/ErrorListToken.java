/*
 * Gives Gson a type token that keeps the generic List<Error> type, which is otherwise erased, for
 * deserializing error lists.
 */
package com.android.iman.layout;

import com.android.iman.api.model.Error;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class ErrorListToken extends TypeToken<List<Error>> {

	final AccountProfileActivity event;

	ErrorListToken(final AccountProfileActivity event) {
		this.event = event;
	}

}
