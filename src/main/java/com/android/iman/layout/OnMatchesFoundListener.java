/*
 * Host activity callback receiving SearchingMatchFragment's non-empty match list.
 */
package com.android.iman.layout;

import com.android.iman.api.model.Match;

import java.util.List;

public interface OnMatchesFoundListener {
    void showMatches(List<Match> matches);
}
