/*
 * Gson type token whose getType() describes List<Country>, so the phone step's countries JSON
 * parses into Country objects.
 */
package com.android.iman.layout;

import com.android.iman.model.Country;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class CountryListToken extends TypeToken<List<Country>>{
    final RegisterPhoneFragment fragment;

    CountryListToken(RegisterPhoneFragment registerPhoneFragment) {
        fragment = registerPhoneFragment;
    }


}
