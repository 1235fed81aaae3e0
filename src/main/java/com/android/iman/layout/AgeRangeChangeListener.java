/*
 * Updates the age-range label while the user moves either thumb of the range slider.
 * populateSettings turns on notify-while-dragging, so each thumb move formats the current min and
 * max into R.string.age_range and writes it to the shared AQuery's view.
 */
package com.android.iman.layout;

import android.util.Log;

import com.android.iman.customcomponents.RangeSeekBar;
import com.android.iman.customcomponents.RangeSeekBarListener;
import com.androidquery.AQuery;
import com.sexyono.android.son.R;

class AgeRangeChangeListener implements RangeSeekBarListener<Integer> {

	final SettingsFragment owner;
	final AQuery query;

	AgeRangeChangeListener(SettingsFragment owner, AQuery query) {
		this.owner = owner;
		this.query = query;
	}

	@Override
	public void onRangeChanged(RangeSeekBar<?> bar, Integer minValue,
			Integer maxValue) {
		Log.i(SettingsFragment.TAG, "User selected new range values: MIN="
				+ minValue + ", MAX=" + maxValue);
		String ageText = String.format(owner.getString(R.string.age_range),
				minValue, maxValue);
		query.id(R.id.value_age_range).text(ageText);
	}

}
