/*
 * Reacts to results posted to the couple list screen by message code. On code 10, while bound and
 * connected, it merges friend presence into the list and then either looks up the requested couple
 * or reports the list found; when not connected it starts connecting or waits, reporting no list.
 * Every path ends by hiding the loading dialog.
 */
package com.android.iman.layout;

import android.os.Handler;
import android.os.Message;

import com.android.iman.chat.ChatService;
import com.android.iman.chat.ConnectionState;
import com.android.iman.dialogs.AppUtils;

class CoupleListHandler extends Handler{
    
    final CoupleListActivity activity;
    
    CoupleListHandler(CoupleListActivity activity){
        this.activity = activity;
    }
    
    @Override
    public void handleMessage(Message inputMessage) {

        switch (inputMessage.what) {
            // Code 6: the couple of the requested chat is loaded.
            case 6:
                activity.openChat(activity.selectedCouple);
                break;          
            case 10:
                // When not bound, code 10 does nothing except hide the dialog at the end.
                if (activity.bound) {
                    if (activity.chatService.getState() == ConnectionState.AVAILABLE) {
                        // Search for connected friends
                        activity.couples = activity.chatService.attachFriendStates(activity.couples);
                        // A non-empty coupleId sends control to findCoupleById instead of showing
                        // the whole list.
                        if (activity.coupleId != null && !activity.coupleId.isEmpty()) {
                            activity.findCoupleById();
                        } else {
                            activity.listFound(true);
                        }
                    } else if (activity.chatService.getState() != ConnectionState.CONNECTING) {
                        // User is not connected to the service, try to connect
                        ChatService.startAction(activity.chatService,
                            "com.android.iman.action.CONNECT");
                        activity.listFound(false);
                    } else {
                        activity.listFound(false);
                    }
                }
                break;
            case -1:
                AppUtils.hideLoadingDialog();
                activity.showPlaceholder();
                break;
            // Code 12001 only hides the loading dialog below.
            case 12001:
                break;
            case 11015:
                AppUtils.showInvalidSessionDialog(activity);
                break;
            default:
                activity.listFound(false);
                AppUtils.showErrorDialog(activity, activity.error.getMessage());
                break;
        }
        // Runs after every case, including -1, which has already hidden the dialog once.
        AppUtils.hideLoadingDialog();
    }
    
}
