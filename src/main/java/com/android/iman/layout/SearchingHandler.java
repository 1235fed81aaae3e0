/*
 * Runs RetryTimerThread's requests on the handler's thread, where views can be touched: 0 shows
 * the no-match state, 1 reloads matches, and other codes are ignored.
 */
package com.android.iman.layout;

import android.os.Handler;
import android.os.Message;

class SearchingHandler extends Handler {

    final SearchingMatchFragment fragment;

    SearchingHandler(SearchingMatchFragment fr) {
        this.fragment = fr;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                fragment.showNoMatch();
                break;
            case 1:
                fragment.loadMatches();
                break;
        }
    }
}
