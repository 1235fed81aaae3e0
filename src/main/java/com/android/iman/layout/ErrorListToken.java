package com.android.iman.layout;

import com.android.iman.api.model.Error;
import com.google.b.c.a;

import java.util.List;

class ErrorListToken extends a<List<Error>> {

	final AccountProfileActivity event;

	ErrorListToken(final AccountProfileActivity event) {
		this.event = event;
	}

}
