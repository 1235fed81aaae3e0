package com.android.iman.layout;

/**
 * Host contract for SettingsFragment; attaching to an activity without it throws.
 */
public interface SettingsHost {

	/*
	 * Called by the settings fragment when the user logs out or the
	 * account has been deleted.
	 */
	public abstract void onLogout();

}
