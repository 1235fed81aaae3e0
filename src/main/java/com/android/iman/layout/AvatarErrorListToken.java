/*
 * Captures the generic type List<Error> for Gson, so AvatarRegisterFragment can parse an error
 * response body into a list.
 */
package com.android.iman.layout;

import com.android.iman.api.model.Error;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class AvatarErrorListToken extends TypeToken<List<Error>> {

	final AvatarRegisterFragment fragment;
	
	AvatarErrorListToken(AvatarRegisterFragment avatarRegisterFragment) {
		this.fragment = avatarRegisterFragment;
	}
}
