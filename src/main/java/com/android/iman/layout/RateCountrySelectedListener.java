package com.android.iman.layout;

import android.view.View;
import android.widget.AdapterView;

import com.android.iman.dialogs.GenderFilter;
import com.android.iman.model.RankCountry;

/**
 * Implements an onItemSelectedListener for detecting Country selection and loading the accounts to rate for the
 * selected country.
 */
class RateCountrySelectedListener implements AdapterView.OnItemSelectedListener {
   
    /**
     * Picking any country, including the placeholder, reloads accounts for both genders.
     */
    final RateFragment fragment;
    
    RateCountrySelectedListener(RateFragment rateFragment) {
    	this.fragment = rateFragment;
    }
    
	/**
	 * A null item at pos loads nothing and leaves countryId unchanged.
	 */
	@Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
    	//Get selected country from adapter
    	RankCountry country = (RankCountry) adapterView.getItemAtPosition(pos);
    	// The placeholder has an empty id, which loadAccounts turns into no country path segment.
    	if(country != null) {
    		// Stored on the fragment first, so the fragment and this load use the same id.
    		fragment.countryId = country.getId();
    		fragment.loadAccounts(fragment.countryId, GenderFilter.BOTH);
        }
    }
    
	/**
	 * Clearing the selection keeps the last countryId and the accounts already loaded.
	 */
	@Override
    public void onNothingSelected(AdapterView<?> parent) {
    	//do nothing
    }
}
