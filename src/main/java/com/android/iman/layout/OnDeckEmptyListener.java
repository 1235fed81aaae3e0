/*
 * Host activity callback, called by MatchSwipeFragment when no cards remain.
 */
package com.android.iman.layout;

public interface OnDeckEmptyListener {
    void notifyDeckEmpty();
}
