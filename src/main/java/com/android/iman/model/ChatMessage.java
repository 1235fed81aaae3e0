/*
 * Serializable chat message with a user id, text, an int flag and a creation time in epoch
 * milliseconds. getDate and getTime run the same formatting step, which fills both cached strings
 * at once, so whichever runs first also caches the other.
 */
package com.android.iman.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ChatMessage implements Serializable {
	private static final long serialVersionUID = 9185152132106092394L;
	private String idUser;
	private String message;
	private long dateTime;
	private int isMe;

	private String _date;
	private String _time;

	public ChatMessage() {

	}

	public ChatMessage(String idUser, String message, int isMe) {
		this.idUser = idUser;
		this.message = message;
		this.isMe = isMe;
		// The no-argument constructor leaves dateTime at 0 instead.
		this.dateTime = Calendar.getInstance().getTimeInMillis();
	}

	public String getIdUser() {
		return idUser;
	}

	public void setIdUser(String idUser) {
		this.idUser = idUser;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int isMe() {
		return isMe;
	}

	public void setMe(int isMe) {
		this.isMe = isMe;
	}

	public long getDateTime() {
		return dateTime;
	}

	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}

	public String getDate() {

		if (_date == null || _date.isEmpty()) {
			try {
				SimpleDateFormat mSDF = new SimpleDateFormat(
						"dd/MM/yyyy-HH:mm");
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(dateTime);

				String date = mSDF.format(cal.getTime());
				// The pattern has one dash, splitting the day from the time; a time of 14:07
				// yields _time "14:07".
				String[] dateInfo = date.split("-");
				_date = dateInfo[0];
				_time = dateInfo[1];
			} catch (Exception e) {
				// Only the asked-for field is reset, and being empty it is rebuilt on the next
				// call.
				_date = "";
			}
		}
		return _date == null ? "" : _date;
	}

	public String getTime() {

		if (_time == null || _time.isEmpty()) {
			try {
				SimpleDateFormat mSDF = new SimpleDateFormat(
						"dd/MM/yyyy-HH:mm");
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(dateTime);

				String date = mSDF.format(cal.getTime());
				String[] dateInfo = date.split("-");
				_date = dateInfo[0];
				_time = dateInfo[1];
			} catch (Exception e) {
				_time = "";
			}
		}

		return _time == null ? "" : _time;
	}

	public boolean fromSameDate(String date) {
		// Only the text before the first dash is compared, so a full "dd/MM/yyyy-HH:mm" string
		// works and its time part is ignored.
		String[] splitDate = date.split("-");
		return splitDate[0].equals(getDate());
	}

	@Override
	public String toString() {
		return "Chat [idUser=" + idUser + ", message=" + message
				+ ", dateTime=" + dateTime + "]";
	}

}
