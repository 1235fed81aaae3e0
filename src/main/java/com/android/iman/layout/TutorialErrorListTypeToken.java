/*
 * The TypeToken subclass keeps List<Error>, so TutorialActivity can parse error arrays with Gson.
 */
package com.android.iman.layout;

import com.android.iman.api.model.Error;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class TutorialErrorListTypeToken extends TypeToken<List<Error>> {

	final TutorialActivity activity;

	TutorialErrorListTypeToken(TutorialActivity activity) { this.activity = activity; }
}
