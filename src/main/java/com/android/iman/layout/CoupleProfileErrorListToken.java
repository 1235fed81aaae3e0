/*
 * A Gson type token for a list of api Error objects, so that a JSON error array parses into that
 * generic type.
 */
package com.android.iman.layout;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class CoupleProfileErrorListToken extends TypeToken<List<com.android.iman.api.model.Error>> {

    final CoupleProfileActivity activity;

    CoupleProfileErrorListToken(CoupleProfileActivity activity) {
        super();
        this.activity = activity;
    }
}
