package com.android.iman.layout;

/**
 * Callback for the activity hosting AvatarRegisterFragment
 */
public interface OnRegisterAvatarListener {
    /**
     * Called once the server has accepted the avatar, by file or by link.
     */
    void onAvatarRegistered();
}
