/*
 * Gson type token describing a List of api-model Error objects, used to parse failed registration
 * and token responses.
 */
package com.android.iman.layout;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class RegisterDetailErrorListToken extends TypeToken<List<com.android.iman.api.model.Error>> {
    final RegisterDetailFragment fragment;

    RegisterDetailErrorListToken(RegisterDetailFragment registerDetailFragment) {
        fragment = registerDetailFragment;
    }
}
