/*
 * Gender choices whose string form is a one-letter code: F, M or B.
 */
package com.android.iman.dialogs;

public enum GenderFilter {
	
	FEMALE("F"),
	MALE("M"),
	BOTH("B");
	
	private String code;
	
	private GenderFilter(String code){
		this.code = code;
	}
	
	@Override
	public String toString(){
		return code;
	}
}
