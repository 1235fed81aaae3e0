/*
 * Gson type token for a List of API Error objects; its chat activity field is not read here.
 */
package com.android.iman.layout;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class ChatErrorTypeToken extends TypeToken<List<com.android.iman.api.model.Error>> {
    final CoupleChatActivity activity;

    ChatErrorTypeToken(CoupleChatActivity pActivity) {
        activity = pActivity;
    }
}
