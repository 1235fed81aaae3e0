/*
 * Subclassing Gson's TypeToken keeps List<Error> as a runtime type for parsing MatchSwipeFragment
 * error bodies.
 */
package com.android.iman.layout;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class ErrorListTypeToken extends TypeToken<List<com.android.iman.api.model.Error>> {
    final MatchSwipeFragment fragment;
    ErrorListTypeToken(MatchSwipeFragment f){this.fragment = f;}
}
