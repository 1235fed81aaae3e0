package com.android.iman.customcomponents;

/**
 * Supplies the page count and each page's indicator icon.
 */
public interface PagerSizeProvider {
    int getCount();
    int getIndicatorResource(int pos);
}
