/*
 * Groups contacts under a titled category. A nested JSON array is parsed into Contact objects, and
 * the whole list passes through a Parcel as a typed list.
 */
package au.org.braverel.model;

import android.os.Parcel;
import android.os.Parcelable;

import au.org.braverel.tools.JSONParsable;

import com.orm.SugarRecord;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsCategory extends SugarRecord<ContactsCategory> implements Parcelable, JSONParsable<ContactsCategory> {
	String title;
	ArrayList<Contact> contacts;

	public String getTitle() {
		return title;
	}

	public ArrayList<Contact> getContacts() {
		return contacts;
	}

	public ContactsCategory(JSONObject jObject) throws JSONException {
		title = jObject.getString("Title");
		contacts = new ArrayList<>();

		// The Contacts key must be present or JSONException is thrown. An empty array gives an
		// empty list, and any element that fails Contact parsing aborts the whole category.
		JSONArray jResponses = jObject.getJSONArray("Contacts");
		for (int i = 0; i < jResponses.length(); i++) {
			contacts.add(new Contact(jResponses.getJSONObject(i)));
		}
	}

	public ContactsCategory() {

	}
	public ContactsCategory(Parcel in) {
		title = in.readString();
		contacts = new ArrayList<>();
		// readTypedList fills the fresh list using Contact.CREATOR, which matches the
		// writeTypedList call in writeToParcel.
		in.readTypedList(contacts, Contact.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(title);
		// The title goes first so the reader takes it before the list.
		out.writeTypedList(contacts);
	}

	@Override
	public ContactsCategory Parse(JSONObject jObject) throws JSONException {
		return new ContactsCategory(jObject);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ContactsCategory> CREATOR = new Parcelable.Creator<ContactsCategory>() {
		public ContactsCategory createFromParcel(Parcel in) {
			return new ContactsCategory(in);
		}

		public ContactsCategory[] newArray(int size) {
			return new ContactsCategory[size];
		}
	};
}
