package com.android.iman.customcomponents;

/**
 * Supplies the page count and per-page widths.
 */
public interface PagerSizeProvider {
    int getCount();
    int getPageWidth(int pos);
}
