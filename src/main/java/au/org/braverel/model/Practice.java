/*
 * Holds one practice record that is parsed from server JSON, carried in a Parcel, and stored with
 * Sugar ORM. Its topic ids are kept as an int array. Meditation reaches it through findById when
 * only a practiceId is known, and through saveRecord when saving a meditation.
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

public class Practice extends SugarRecord<Practice> implements Parcelable, JSONParsable<Practice>, SMRecord {

	public static String TAG = Practice.class.getSimpleName();
	private static String primaryKey = "practice_Id";

	int practiceId;
	String title;
	String body;
	String topics;
	String imagePath;
	/**
	 * None of the three constructors leaves this null, which writeToParcel relies on when it reads
	 * the array's length.
	 */
	int[] topicIds;

	public static final Parcelable.Creator<Practice> CREATOR = new Parcelable.Creator<Practice>() {
		public Practice createFromParcel(Parcel in) {
			return new Practice(in);
		}

		public Practice[] newArray(int size) {
			return new Practice[size];
		}
	};

	public int getPracticeId() {
		return practiceId;
	}

	public String getTitle() {
		return title;
	}

	public String getBody() {
		return body;
	}

	public String getTopics() {
		return topics;
	}

	public String getImagePath() {
		return imagePath;
	}

	public int[] getTopicIds() {
		return topicIds;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setTopics(String topics) {
		this.topics = topics;
	}

	public void setTopicIds(int[] topicIds) {
		this.topicIds = topicIds;
	}

	public void setPracticeId(int practiceId) {
		this.practiceId = practiceId;
	}

	// Constructor from JSON
	public Practice(JSONObject jObject) throws JSONException {

		// All keys are required, because getInt, getString and getJSONArray throw JSONException
		// when one is missing.
		practiceId = jObject.getInt("PracticeId");
		title = jObject.getString("Title");
		body = jObject.getString("Body");
		topics = jObject.getString("Topics");
		imagePath = jObject.getString("ImagePath");

		JSONArray jTopics = jObject.getJSONArray("TopicIds");
		topicIds = new int[jTopics.length()];

		for (int i = 0; i < jTopics.length(); i++) {
			topicIds[i] = jTopics.getInt(i);
		}

	}

	public Practice() {
		topicIds = new int[] {};
	}

	public Practice(Parcel in) {
		practiceId = in.readInt();
		title = in.readString();
		body = in.readString();
		topics = in.readString();
		imagePath = in.readString();
		// The count written first lets this allocate the array before readIntArray, which needs an
		// array of the matching size. A count of zero skips the read, matching writeToParcel.
		topicIds = new int[in.readInt()];
		if (topicIds.length > 0) {
			in.readIntArray(topicIds);
		}
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(practiceId);
		out.writeString(title);
		out.writeString(body);
		out.writeString(topics);
		out.writeString(imagePath);
		// Writes the count, then the array only if it is non-empty. Practice(Parcel) reads them
		// back in this same order.
		out.writeInt(topicIds.length);
		if (topicIds.length > 0) {
			out.writeIntArray(topicIds);
		}

	}

	public Practice Parse(JSONObject jObject) throws JSONException {
		return new Practice(jObject);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Returns the first row whose practice_Id equals the given id, or null when none matches.
	 */
	public static Practice findById(int practiceId) {

		Practice prac = null;
		@SuppressWarnings("unchecked")
		ArrayList<Practice> values = (ArrayList<Practice>) find(Practice.class, primaryKey + " = ?", Integer.toString(practiceId));

		if (values != null && values.size() > 0) {
			prac = values.get(0);
		}

		return prac;
	}

	/**
	 * Same upsert as the other models. If one row is stored for this practiceId, it is deleted and
	 * this one saved. If several are stored, a stack trace is printed and the save still runs. An
	 * id of zero or less saves nothing and only prints.
	 */
	@SuppressWarnings("unchecked")
	public void saveRecord() {

		if (practiceId > 0) {

			ArrayList<Practice> values = (ArrayList<Practice>) User.find(Practice.class, primaryKey
					+ " = ?", Integer.toString(practiceId));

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
					Practice temp = values.get(0);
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
