/*
 * Forwards a tap on the avatar image area to AvatarRegisterFragment.openRegisterScreen, which
 * opens the image-processing screen.
 */
package com.android.iman.layout;

import android.view.View;

class AvatarImageClickListener implements View.OnClickListener {
	
	final AvatarRegisterFragment fragment;
	
	AvatarImageClickListener(AvatarRegisterFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		fragment.openRegisterScreen();
	}
}
