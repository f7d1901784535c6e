/*
 * Holds one topic record that is parsed from server JSON, carried in a Parcel, and stored with
 * Sugar ORM. Meditation refers to topics by id through its topicIds string. saveRecord replaces
 * the stored row that has the same topicID.
 */
package au.org.braverel.model;

import android.os.Parcel;
import android.os.Parcelable;

import au.org.braverel.tools.JSONParsable;

import com.orm.SugarRecord;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Topic extends SugarRecord<Topic> implements Parcelable, JSONParsable<Topic>{

	public static String TAG = Topic.class.getSimpleName();

	private static String primaryKey = "topic_ID";
	
	int topicID;
	String title;
	String copy;
	
	// Parcelable stuff
	
	public static final Parcelable.Creator<Topic> CREATOR = new Parcelable.Creator<Topic>() {
        public Topic createFromParcel(Parcel in) {
            return new Topic(in);
        }

        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };
	
	public int getTopicId() {
		return topicID;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getCopy() {
		return copy;
	}

	// Constructor from JSON
	public Topic(JSONObject jObject) throws JSONException {
		// TopicId, Title and Copy are required; a missing key throws JSONException.
		topicID = jObject.getInt("TopicId");
		title = jObject.getString("Title");
		copy = jObject.getString("Copy");
	}
	
	public Topic() {
		//do nothing
	}
	
	/**
	 * Field order must match writeToParcel: id, then title, then copy.
	 */
	public Topic(Parcel in) {
		topicID = in.readInt();
		title = in.readString();
		copy = in.readString();
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(topicID);
		out.writeString(title);
		out.writeString(copy);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
    public Topic Parse(JSONObject jObject) throws JSONException {
    	return new Topic(jObject);
    }

	/**
	 * Returns a new, empty list on every call.
	 */
	public ArrayList<NameValuePair> getPostData() {

		ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();

		return data;
	}

	@SuppressWarnings("unchecked")
	public void saveRecord() {

		// Upsert keyed on topicID. One stored match is deleted before saving. Several matches are
		// left in place while this row is still saved. An id of zero or less saves nothing and
		// only prints a stack trace, so no exception reaches the caller.
		if (topicID > 0) {

			ArrayList<Topic> values = (ArrayList<Topic>) User.find(Topic.class, primaryKey
					+ " = ?", Integer.toString(topicID));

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
					Topic temp = values.get(0);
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
