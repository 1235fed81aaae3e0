/*
 * Dispatches results posted to the chat screen by their message code: history delivery, the
 * reported and banned notices, the invalid session dialog, and an error dialog for any other code.
 * Each branch acts on the CoupleChatActivity it holds.
 */
package com.android.iman.layout;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.android.iman.dialogs.AppUtils;
import com.android.iman.chat.ChatIQ;
import com.sexyono.android.son.R;

import java.util.List;

class ChatHandler extends Handler {
    final CoupleChatActivity activity;

    ChatHandler(CoupleChatActivity pActivity) {
        activity = pActivity;
    }

    @Override
    public void handleMessage(Message inputMessage) {

        switch (inputMessage.what) {
            case 13: {
                Bundle bundle = inputMessage.getData();
                // History is forwarded only when the bundle has both keys; otherwise code 13 is
                // dropped silently and no dialog appears.
                if (bundle != null
                        && (bundle.containsKey("CONNECTED") && bundle
                                .containsKey("CHAT_LIST"))) {
                    @SuppressWarnings("unchecked")
                    List<ChatIQ> messages = (List<ChatIQ>) bundle
                            .getSerializable("CHAT_LIST");
                    boolean successStatus = bundle
                            .getBoolean("CONNECTED");
                    // The connection flag is passed along with the list, so the activity receives
                    // both the messages and whether the chat was connected.
                    activity.onHistoryReceived(messages, successStatus);
                }
                break;
            }
            case 11:

                Toast.makeText(activity, activity.getString(R.string.toast_reported),
                        Toast.LENGTH_LONG).show();
                // Finishing right after the toast closes the chat, while the toast itself stays on
                // screen.
                activity.finish();
                break;
            case 12:

                Toast.makeText(activity, activity.getString(R.string.toast_banned),
                        Toast.LENGTH_LONG).show();
                activity.finish();
                break;
            case 11015:
                AppUtils.showInvalidSessionDialog(activity);
                break;
            default:
                // Any unlisted code reads activity.error, so the sender must set it before posting
                // the message.
                AppUtils.showErrorDialog(activity, activity.error.getMessage());
                break;
        }
    }

}
