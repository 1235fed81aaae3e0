/*
 * Captures List<Country> as a type so that Gson can deserialize country JSON into typed elements.
 */
package com.android.iman.dialogs;

import com.android.iman.model.Country;

import java.util.List;

final class CountryListTypeToken extends com.google.gson.reflect.TypeToken<List<Country>> {

}
