/*
 * Background timer for SearchingMatchFragment: below four retries it counts one, waits eight
 * seconds and posts 1 to reload; at four it posts 0 to show no match.
 */
package com.android.iman.layout;

class RetryTimerThread extends Thread {

    final LoadMatchesHandler handler;

    RetryTimerThread(LoadMatchesHandler h) {
        this.handler = h;
    }

    @Override
    public void run() {
        try {
            synchronized (this) {
                // retry a limited number of times, then report that no match was found
                if (handler.fragment.retryCount < 4) {
                    handler.fragment.retryCount++;
                    // Interrupting the thread, as onPause does, ends this wait without posting
                    // anything.
                    wait(8000);
                    handler.fragment.handler.sendEmptyMessage(1);
                } else
                    handler.fragment.handler.sendEmptyMessage(0);
            }
        } catch (InterruptedException e) {
        }

    }
}
