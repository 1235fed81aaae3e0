/*
 * Gson type token whose getType() gives the parameterized type for a list of API Error objects.
 */
package com.android.iman.layout;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class ErrorListType extends TypeToken<List<com.android.iman.api.model.Error>> {
    final LoginFragment fragment;

    ErrorListType(LoginFragment fragment) {
        this.fragment = fragment;
    }
}
