/*
 * Gson type token for a List of API Error objects; its activity field is not read here.
 */
package com.android.iman.layout;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class ProfileErrorTypeToken extends TypeToken<List<com.android.iman.api.model.Error>> {
    final AccountProfileEditActivity activity;

    ProfileErrorTypeToken(AccountProfileEditActivity pActivity) {
        activity = pActivity;
    }
}
