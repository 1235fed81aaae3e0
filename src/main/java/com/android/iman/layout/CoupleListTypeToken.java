/*
 * Gson type token for a List of Couple; its activity field is not read here.
 */
package com.android.iman.layout;

import com.android.iman.api.model.Couple;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class CoupleListTypeToken extends TypeToken<List<Couple>> {
    final CoupleListActivity activity;
    
    CoupleListTypeToken(CoupleListActivity pActivity) {
        activity = pActivity;
    }
}
