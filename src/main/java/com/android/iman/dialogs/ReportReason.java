/*
 * Reasons for reporting a user, each with a position and a three-letter code from getCode.
 */
package com.android.iman.dialogs;

public enum ReportReason {
	
	PHOTO(0, "PHO"),
	PROSTITUTION(1, "PRO"),
	UNDERAGE(2, "UND"),
	HARASSMENT(3, "HAR");
	
	private String code;
	private int index;
	
	private ReportReason(int index, String code){
		this.index = index;
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
