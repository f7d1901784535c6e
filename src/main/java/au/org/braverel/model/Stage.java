/*
 * Holds one stage record that is parsed from server JSON, carried in a Parcel, and stored with
 * Sugar ORM. Meditation refers to stages by id through its stageIds string. saveRecord replaces
 * the stored row that has the same stageID.
 */
package au.org.braverel.model;

import android.os.Parcel;
import android.os.Parcelable;

import au.org.braverel.tools.JSONParsable;

import com.orm.SugarRecord;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Stage extends SugarRecord<Stage> implements Parcelable, JSONParsable<Stage>, SMRecord {

	public static String TAG = Stage.class.getSimpleName();

	private static String primaryKey = "stage_ID";

	int stageID;
	String title;
	String focus;
	String subtitle;
	String body;

	public static final Parcelable.Creator<Stage> CREATOR = new Parcelable.Creator<Stage>() {
		public Stage createFromParcel(Parcel in) {
			return new Stage(in);
		}

		public Stage[] newArray(int size) {
			return new Stage[size];
		}
	};

	public int getStageId() {
		return stageID;
	}

	public String getTitle() {
		return title;
	}

	public String getFocus() {
		return focus;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getBody() {
		return body;
	}

	// Constructor from JSON
	public Stage(JSONObject jObject) throws JSONException {
		// Every key is required; getInt and getString throw JSONException when one is missing.
		stageID = jObject.getInt("StageId");
		title = jObject.getString("Title");
		focus = jObject.getString("Focus");
		subtitle = jObject.getString("Subtitle");
		body = jObject.getString("Body");
	}

	public Stage() {
		// do nothing
	}

	/**
	 * Reads the five fields in the order writeToParcel writes them; both sides must change
	 * together.
	 */
	public Stage(Parcel in) {
		stageID = in.readInt();
		title = in.readString();
		focus = in.readString();
		subtitle = in.readString();
		body = in.readString();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(stageID);
		out.writeString(title);
		out.writeString(focus);
		out.writeString(subtitle);
		out.writeString(body);
	}

	public Stage Parse(JSONObject jObject) throws JSONException {
		return new Stage(jObject);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@SuppressWarnings("unchecked")
	public void saveRecord() {

		// A positive stageID is required. With exactly one stored match, that row is deleted
		// first. With several, a stack trace is printed and this row is still added. With none,
		// the record is saved as new. A stageID of zero or less only prints a stack trace. No
		// exception reaches the caller.
		if (stageID > 0) {

			ArrayList<Stage> values = (ArrayList<Stage>) User.find(Stage.class, primaryKey
					+ " = ?", Integer.toString(stageID));

			if (values.size() > 0) {

				if (values.size() > 1) {
					Exception e = new Exception("Duplicate record Exception\n Two or more record exist with the same "
							+ primaryKey);
					try {
						throw (e);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				} else {
					// else remove previous record and insert latest
					Stage temp = values.get(0);
					temp.delete();
				}
			}

			this.save();

		} else {
			Exception e = new Exception("Invalid primaryKey Exception\n Record must have a primary key before being saved");
			try {
				throw (e);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

	}

}
