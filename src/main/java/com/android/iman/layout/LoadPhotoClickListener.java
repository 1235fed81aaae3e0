/*
 * Sends a tap on the load-photo button to AvatarRegisterFragment.uploadAvatar, which uploads the
 * saved file or the URL.
 */
package com.android.iman.layout;

import android.view.View;

class LoadPhotoClickListener implements View.OnClickListener {

	final AvatarRegisterFragment fragment;
	
	LoadPhotoClickListener(AvatarRegisterFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		fragment.uploadAvatar(v);
	}
}
