/*
 * Gives Gson the generic type List<Account> through TypeToken's captured type argument, so
 * RateFragment can parse account lists.
 */
package com.android.iman.layout;

import android.support.v4.app.Fragment;

import com.android.iman.api.model.Account;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Helper class to parse json
 */
class AccountListToken extends TypeToken<List<Account>> {
	
	final Fragment fragment;
	
	AccountListToken(Fragment fragment) {
		this.fragment = fragment;
	}
	
}
