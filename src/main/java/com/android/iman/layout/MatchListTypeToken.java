/*
 * Subclassing Gson's TypeToken keeps List<Match> as a runtime type so SearchingMatchFragment can
 * parse the match list.
 */
package com.android.iman.layout;

import com.android.iman.api.model.Match;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class MatchListTypeToken extends TypeToken<List<Match>> {
    final SearchingMatchFragment fragment;

    MatchListTypeToken(SearchingMatchFragment f) {
        this.fragment = f;
    }
}
