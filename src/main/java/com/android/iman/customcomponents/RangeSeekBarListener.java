package com.android.iman.customcomponents;

/**
 * Told the selected range of a RangeSeekBar when a thumb moves.
 */
public interface RangeSeekBarListener<T extends Number> {
    /**
     * Both values are in T's own type, and minValue is never above maxValue.
     */
    void onRangeChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
}
