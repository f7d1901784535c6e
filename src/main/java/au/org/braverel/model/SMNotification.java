/*
 * Holds a notification that is filled in through setters and stored with Sugar ORM, linked to a
 * meditation by meditationID. It has no JSON or Parcel form. saveRecord replaces the stored row
 * that has the same notificationID.
 */
package au.org.braverel.model;

import com.orm.SugarRecord;

import java.util.ArrayList;

public class SMNotification extends SugarRecord<SMNotification> implements SMRecord {

	private static String primaryKey = "notification_ID";

	String title;
	String message;
	int notificationID;
	int meditationID;
	/**
	 * Kept as text; this class neither parses nor formats it.
	 */
	String date;

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public int getNotificationID() {
		return notificationID;
	}

	public int getMeditationID() {
		return meditationID;
	}

	public String getDate() {
		return date;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setNotificationID(int notificationID) {
		this.notificationID = notificationID;
	}

	public void setMeditationID(int meditationID) {
		this.meditationID = meditationID;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void saveRecord() {

		// An id of zero or less only prints a stack trace and saves nothing, so setNotificationID
		// must be given a positive id before saving. With exactly one stored match, that row is
		// deleted first. With several, none is deleted and this row is still saved.
		if (notificationID > 0) {

			ArrayList<SMNotification> values = (ArrayList<SMNotification>) User.find(
					SMNotification.class, primaryKey + " = ?", Integer.toString(notificationID));

			if (values.size() > 0) {

				if (values.size() > 1) {

					// if there are multiple records with same primaryKey
					Exception e = new Exception("Duplicate record Exception\n Two or more record exist with the same "
							+ primaryKey);

					try {
						throw (e);
					} catch (Exception e1) {
						e1.printStackTrace();
					}

				} else {

					// else remove previous record and insert latest
					SMNotification temp = values.get(0);
					temp.delete();
				}

			}

			this.save();

		} else {

			// throw exception if primary key is invalid
			Exception e = new Exception("Invalid primaryKey Exception\n Record must have a primary key before being saved");
			try {
				throw (e);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

	}
}
