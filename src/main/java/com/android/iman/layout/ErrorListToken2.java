package com.android.iman.layout;

import com.google.b.c.a;

import java.util.List;

/**
 * Carries the List<Error> generic type so Gson can deserialize error bodies.
 */
class ErrorListToken2 extends a<List<com.android.iman.api.model.Error>> {
    final RegisterDetailFragment fragment;

    ErrorListToken2(RegisterDetailFragment registerDetailFragment) {
        fragment = registerDetailFragment;
    }
}
