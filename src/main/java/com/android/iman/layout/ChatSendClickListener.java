/*
 * Sends the typed chat text: blank input is ignored; otherwise the box is cleared, the message is
 * shown locally, and it reaches the chat service only while bound.
 */
package com.android.iman.layout;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

class ChatSendClickListener implements View.OnClickListener {
    final CoupleChatActivity activity;
    final TextView inputView;

    ChatSendClickListener(CoupleChatActivity pActivity, TextView pInputView) {
        activity = pActivity;
        inputView = pInputView;
    }

    @Override
    public void onClick(View v) {

        String input = inputView.getText().toString().trim();
        if (!input.isEmpty()) {
            // Send the message
            String from = activity.couple.getAccount()
                    .getChatId().split("/")[0];
            // The untrimmed text is sent; trimming only decides whether anything was typed.
            String message = inputView.getText().toString();
            inputView.setText("");
            activity.addSentMessage(from, message);
            Log.i("CoupleChatActivity", "Sending text " + message + " to " + from);
            if (activity.bound) {
                activity.chatService.sendMessage(from, message);
            }
        }
    }
}
