/*
 * Applies results posted to the profile edit screen by message code. Codes 8 and 9 show the new
 * photo file in the current slot and deselect it; 13004 clears that slot and the whole selection;
 * 1 confirms the save and navigates up; 11015 opens the invalid session dialog. Other codes show
 * the activity's error when there is one.
 */
package com.android.iman.layout;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NavUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.iman.dialogs.AppUtils;
import com.sexyono.android.son.R;

class ProfileEditHandler extends Handler {
    final AccountProfileEditActivity activity;

    ProfileEditHandler(AccountProfileEditActivity pActivity) {
        activity = pActivity;
    }

    @Override
    public void handleMessage(Message inputMessage) {
        switch (inputMessage.what) {
            case 8:
            case 9:
                
                activity.currentPhotoSlot.setTag(activity.photo.getId());
                activity.currentPhotoSlot.setSelected(false);
                // the slot leaves the selection that drives the menu, as a tap on it does
                activity.selectedGroups.remove(activity.currentPhotoSlot);
                // Clears the flag only when the updated slot is image1; for any other slot the &=
                // with true keeps the value as it was.
                activity.firstPhotoSelected &= activity.currentPhotoSlot.getId() != R.id.image1;
                ((ImageView) activity.currentPhotoSlot.getChildAt(1)).setImageURI(Uri.parse(activity.photoFile.toString()));
                // Rebuilds the menu items from the new selection state.
                activity.invalidateOptionsMenu();
                break;
            case 13004:
                if (activity.error != null) {
                    AppUtils.showErrorDialog(activity, activity.error.getMessage());
                }
                activity.currentPhotoSlot.setSelected(false);
                ((ImageView) activity.currentPhotoSlot.getChildAt(1)).setImageDrawable(null);
                // Unlike the success case, the failure clears every selected slot, not just the
                // current one.
                activity.selectedGroups.clear();
                activity.invalidateOptionsMenu();
                break;
            case 1:
                Toast.makeText(activity, activity.getString(R.string.toast_profile_edited), Toast.LENGTH_LONG)
                    .show();
                NavUtils.navigateUpFromSameTask(activity);
                AppUtils.hideLoadingDialog();
                break;
            case 11015:
                AppUtils.showInvalidSessionDialog(activity);
                break;
            default:
                if (activity.error != null) {
                    AppUtils.showErrorDialog(activity, activity.error.getMessage());
                }
                break;
        }
    }
}
