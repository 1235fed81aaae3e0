/*
 * Subclassing Gson's TypeToken keeps List<Error> as a runtime type for parsing
 * SearchingMatchFragment error bodies.
 */
package com.android.iman.layout;

import com.android.iman.api.model.Error;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class SearchErrorListTypeToken extends TypeToken<List<Error>> {
    final SearchingMatchFragment fragment;

    SearchErrorListTypeToken(SearchingMatchFragment f) {
        this.fragment = f;
    }
}
