/*
 * Turns the area seek bar's zero-based progress into a distance and shows it in the area label.
 * Progress 0 shows 10 and progress 15 shows 25. This mirrors populateSettings, which stores
 * distance minus 10, and saveSettings, which adds 10 back.
 */
package com.android.iman.layout;

import android.util.Log;
import android.widget.SeekBar;

import com.androidquery.AQuery;
import com.sexyono.android.son.R;

class AreaRangeChangeListener implements SeekBar.OnSeekBarChangeListener {

	final SettingsFragment owner;
	final AQuery query;

	AreaRangeChangeListener(SettingsFragment owner, AQuery query) {
		this.owner = owner;
		this.query = query;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * fromUser is ignored, so the label also refreshes when progress is set from code.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		int area_range = progress + 10;
		Log.i(SettingsFragment.TAG,
				"User selected new value: VALUE=" + area_range);
		String areaText = String.format(owner.getString(R.string.area_range),
				area_range);
		query.id(R.id.value_area_range).text(areaText);

	}

}
