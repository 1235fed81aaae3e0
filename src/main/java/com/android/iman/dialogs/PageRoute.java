/*
 * Route kinds, each with a fixed label returned by toString and an endpoint that stays null until
 * setEndpoint is called.
 */
package com.android.iman.dialogs;

public enum PageRoute {
	PENDINGMESSAGE("matches"),
	NEWCOUPLE("chat"),
	VALIDATEEMAIL("validatemail"),
	RECOVERYPASSWORD("newpassword"),
	EDITPROFILE("editprofile"),
	EXTERNAL(""),
	OTHER("");
	
	private String label;
	/**
	 * Held on the shared enum constant, so every caller sees the latest value set.
	 */
	private String endpoint;
	
	private PageRoute(String str){
		label = str;
	}
	
	@Override
	public String toString(){
		return label;
	}

	public String getEndpoint() {
		return endpoint;
	}

	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}
}
