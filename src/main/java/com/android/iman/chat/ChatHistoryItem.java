/*
 * Holds a chat partner and a start time, and renders them as a self-closing chat XML element.
 */
package com.android.iman.chat;

public class ChatHistoryItem {
	private String chatWith;
	private String startTime;
	
	public ChatHistoryItem() {
		
	}
	
	public ChatHistoryItem(String chatWith, String startTime) {
		this.chatWith = chatWith;
		this.startTime = startTime;
	}
	
	public String getStartTime() {
		return this.startTime;
	}
	
	/**
	 * Values are appended as they are, so chatWith a@b and startTime 10 give <chat with="a@b"
	 * start="10"/>; a null field appears as the text null.
	 */
	public String toXml() {
		StringBuilder builder = new StringBuilder();
		builder.append("<chat with=\"").append(this.chatWith).append("\"");
		builder.append(" start=\"").append(this.startTime).append("\"").append("/>");
		return builder.toString();
	}
}
