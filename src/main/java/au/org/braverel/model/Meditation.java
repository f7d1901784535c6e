/*
 * Holds one meditation record that is built from server JSON, carried between Android components
 * in a Parcel, and stored with Sugar ORM. Stage and topic ids are kept as comma-joined strings.
 * getStageIdsAsList and getTopicsIdsAsList split them back for isInStage, isInTopic and
 * isEveryDay. The linked File and Practice are held both as object references and as ids. getFile
 * and getPractice reload a missing reference from its id, and the duration helpers go through
 * getFile. saveRecord replaces any stored row that has the same meditationId, then saves the
 * linked File and Practice.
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

public class Meditation extends SugarRecord<Meditation> implements Parcelable, JSONParsable<Meditation>, SMRecord, Comparable<Meditation> {

	public static String TAG = Meditation.class.getSimpleName();
	/**
	 * Used as the column in the where clause of the saveRecord lookup, compared against
	 * meditationId.
	 */
	private static String primaryKey = "meditation_Id";

	String title;
	String topics;
	String poem;
	String poemAuthor;
	String body;
	/**
	 * Comma-joined ids such as "1,3"; left null when the JSON array was empty.
	 */
	String stageIds;
	String topicIds;
	int fileId;
	int practiceId;

	// Object reference
	File file;
	Practice practice;

	int meditationId;

	public static final Parcelable.Creator<Meditation> CREATOR = new Parcelable.Creator<Meditation>() {
		public Meditation createFromParcel(Parcel in) {
			return new Meditation(in);
		}

		public Meditation[] newArray(int size) {
			return new Meditation[size];
		}
	};

	/**
	 * Parses each entry of getStageIdsAsList as an int and stops at the first match. A non-numeric
	 * entry throws; the exception is printed and the result stays false unless a match came
	 * earlier. With stageIds "1,3", isInStage(3) is true and isInStage(2) is false.
	 */
	public boolean isInStage(int stage) {

		boolean found = false;

		try {
			String[] temp = getStageIdsAsList();

			for (String item : temp) {
				Integer checkInt = new Integer(Integer.parseInt(item));
				if (checkInt == stage) {
					found = true;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return found;

	}

	public boolean isInTopic(int topic) {

		boolean found = false;

		try {
			String[] temp = getTopicsIdsAsList();

			for (String item : temp) {
				Integer checkInt = new Integer(Integer.parseInt(item));
				if (checkInt.intValue() == topic) {
					found = true;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return found;

	}

	/**
	 * Integer division truncates, so a file duration of 754 gives "12 Mins". With no File the
	 * result is an empty string.
	 */
	public String getDurationAsString() {

		String str = "";
		if (getFile() != null) {
			int minutes = getFile().getDuration() / 60;
			str = minutes + " Mins";
		}

		return str;

	}

	/**
	 *
	 * @return 0 if null
	 */

	public int getDurationInMinutes() {
		return getFile() != null ? getFile().getDuration() / 60 : 0;
	}

	public String getDurationShort() {

		String str = "";
		if (getFile() != null) {
			int minutes = getFile().getDuration() / 60;
			str = minutes + " m";
		}

		return str;

	}

	/**
	 * A null field gives an empty array, and a value without a comma gives a one-element array, so
	 * "4" yields ["4"] and "1,3" yields ["1","3"].
	 */
	public String[] getStageIdsAsList() {

		String[] temp;

		if (stageIds == null) {
			temp = new String[] {};
		} else if (stageIds.contains(",")) {
			try {
				temp = stageIds.split(",");
			} catch (Exception e) {
				e.printStackTrace();
				temp = null;
			}
		} else {
			temp = new String[] { stageIds };
		}

		return temp;

	}

	public String[] getTopicsIdsAsList() {

		String[] temp;

		if (topicIds == null) {
			temp = new String[] {};
		} else if (topicIds.contains(",")) {
			try {
				temp = topicIds.split(",");
			} catch (Exception e) {
				e.printStackTrace();
				temp = null;
			}
		} else {
			temp = new String[] { topicIds };
		}

		return temp;

	}

	/**
	 * True when no stage ids are stored, which is what the JSON constructor leaves for an empty
	 * StageIds array.
	 */
	public boolean isEveryDay() {

		boolean isEveryDay = false;

		if (stageIds == null || getStageIdsAsList().length == 0) {
			isEveryDay = true;
		}

		return isEveryDay;

	}

	// Constructor from JSON
	public Meditation(JSONObject jObject) throws JSONException {

		// getInt, getString and getJSONArray throw JSONException when a key is missing, so every
		// one of these keys is required, including StageIds and TopicIds.
		meditationId = jObject.getInt("MeditationId");
		title = jObject.getString("Title");
		topics = jObject.getString("Topics");
		poem = jObject.getString("Poem");
		poemAuthor = jObject.getString("PoemAuthor");
		body = jObject.getString("Body");

		// stageIds
		JSONArray jStages = jObject.getJSONArray("StageIds");
		StringBuilder builderStage = new StringBuilder();
		for (int i = 0; i < jStages.length(); i++) {
			builderStage.append(jStages.getInt(i) + ",");
		}
		// Drops the trailing comma, so [1,3] builds "1,3," and ends as "1,3". An empty array
		// leaves stageIds unset.
		if (builderStage.length() > 0) {
			builderStage.setLength(builderStage.length() - 1);
			stageIds = builderStage.toString();
		}

		JSONArray jTopics = jObject.getJSONArray("TopicIds");
		StringBuilder builderTopics = new StringBuilder();
		for (int i = 0; i < jTopics.length(); i++) {
			builderTopics.append(jTopics.getInt(i) + ",");
		}
		if (builderTopics.length() > 0) {
			builderTopics.setLength(builderTopics.length() - 1);
			topicIds = builderTopics.toString();
		}

		// A null or absent File leaves fileId at 0, which getFile treats as no file. Otherwise the
		// id is taken from the parsed File so the file can be reloaded later.
		if (jObject.isNull("File")) {
			file = null;
			fileId = 0;
		} else {
			file = new File(jObject.getJSONObject("File"));
			fileId = file.getFileId();
		}

		if (jObject.isNull("Practice")) {
			practice = null;
			practiceId = 0;
		} else {
			practice = new Practice(jObject.getJSONObject("Practice"));
			practiceId = practice.getPracticeId();
		}

	}

	public Meditation() {
		// do nothing
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. Reordering either side
	 * corrupts every field after the change.
	 */
	public Meditation(Parcel in) {
		meditationId = in.readInt();
		title = in.readString();
		topics = in.readString();
		poem = in.readString();
		poemAuthor = in.readString();
		body = in.readString();
		stageIds = in.readString();
		topicIds = in.readString();
		fileId = in.readInt();
		file = in.readParcelable(File.class.getClassLoader());
		practiceId = in.readInt();
		practice = in.readParcelable(Practice.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(meditationId);
		out.writeString(title);
		out.writeString(topics);
		out.writeString(poem);
		out.writeString(poemAuthor);
		out.writeString(body);
		out.writeString(stageIds);
		out.writeString(topicIds);
		out.writeInt(fileId);
		out.writeParcelable(file, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		out.writeInt(practiceId);
		out.writeParcelable(practice, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
	}

	public Meditation Parse(JSONObject jObject) throws JSONException {
		return new Meditation(jObject);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getTitle() {
		return title;
	}

	public String getTopics() {
		return topics;
	}

	/**
	 * Lazy load: only when no reference is held and practiceId is positive does it query by id,
	 * and it caches what it finds. It can still return null when no row matches.
	 */
	public Practice getPractice() {
		if (practice == null) {
			if (practiceId > 0) {
				practice = Practice.findById(practiceId);
			}
		}
		return practice;
	}

	/**
	 * Same lazy load as getPractice, keyed on fileId.
	 */
	public File getFile() {
		if (file == null) {
			if (fileId > 0) {
				file = File.findById(fileId);
			}
		}
		return file;
	}

	public int getMeditationId() {
		return meditationId;
	}

	public String getPoem() {
		return poem;
	}

	public String getPoemAuthor() {
		return poemAuthor;
	}

	public String getBody() {
		return body;
	}

	public String getStageIds() {
		return stageIds;
	}

	public String getTopicIds() {
		return topicIds;
	}

	public void setMeditationId(int meditationId) {
		this.meditationId = meditationId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTopics(String topics) {
		this.topics = topics;
	}

	public void setPoem(String poem) {
		this.poem = poem;
	}

	public void setPoemAuthor(String poemAuthor) {
		this.poemAuthor = poemAuthor;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setStageIds(String stageIds) {
		this.stageIds = stageIds;
	}

	public void setTopicIds(String topicIds) {
		this.topicIds = topicIds;
	}

	public void setPractice(Practice practice) {
		this.practice = practice;
	}

	public void setFile(File file) {
		this.file = file;
	}

	/**
	 * Upsert keyed on meditationId. When exactly one matching row exists, it is deleted before
	 * this object is saved. When several match, a stack trace is printed, none is deleted, and the
	 * save still runs. An id of zero or less saves nothing. Errors are printed and never reach the
	 * caller. Only File and Practice references actually held are saved, not ones known only by
	 * id.
	 */
	@SuppressWarnings("unchecked")
	public void saveRecord() {

		if (meditationId > 0) {

			ArrayList<Meditation> values = (ArrayList<Meditation>) User.find(Meditation.class, primaryKey
					+ " = ?", Integer.toString(meditationId));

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
					Meditation temp = values.get(0);
					temp.delete();
				}

			}

			this.save();

			if (file != null) {
				file.saveRecord();
			}

			if (practice != null) {
				practice.saveRecord();
			}

		} else {
			Exception e = new Exception("Invalid primaryKey Exception\n Record must have a primary key before being saved");
			try {
				throw (e);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Orders meditations by title, case-sensitively, as String.compareTo does.
	 */
	@Override
	public int compareTo(Meditation another) {
		return title.compareTo(another.getTitle());
	}

}
