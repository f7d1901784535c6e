/*
 * Holds one contact entry with a title, content and URLs text, built from JSON or a Parcel.
 * ContactsCategory creates one of these for each element of its Contacts array.
 */
package au.org.braverel.model;

import android.os.Parcel;
import android.os.Parcelable;

import au.org.braverel.tools.JSONParsable;

import com.orm.SugarRecord;

import org.json.JSONException;
import org.json.JSONObject;

public class Contact extends SugarRecord<Contact> implements Parcelable, JSONParsable<Contact> {
	String title;
	String content;
	String urls;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getUrls() {
		return urls;
	}

	public Contact(JSONObject jObject) throws JSONException {
		// Title is required, and getString throws JSONException if it is absent.
		title = jObject.getString("Title");
		// isNull is true for an absent key or a JSON null, so in either case content stays null
		// instead of becoming text. The same holds for urls below.
		if (!jObject.isNull("Content")) {
			content = jObject.optString("Content");
		}
		if (!jObject.isNull("Urls")) {
			urls = jObject.optString("Urls");
		}
	}

	public Contact() {

	}

	/**
	 * Fields are read in the order writeToParcel writes them, and writeString with readString
	 * carries null fields through as null.
	 */
	public Contact(Parcel in) {
		title = in.readString();
		content = in.readString();
		urls = in.readString();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(title);
		out.writeString(content);
		out.writeString(urls);
	}

	@Override
	public Contact Parse(JSONObject jObject) throws JSONException {
		return new Contact(jObject);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
		public Contact createFromParcel(Parcel in) {
			return new Contact(in);
		}

		public Contact[] newArray(int size) {
			return new Contact[size];
		}
	};
}
