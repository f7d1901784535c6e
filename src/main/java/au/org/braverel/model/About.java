/*
 * Holds one about-page entry with a title, content text and image path. It is filled from a JSON
 * object or an Android Parcel and stored as a Sugar ORM row. saveRecord deletes any earlier row
 * with the same title before saving.
 */
package au.org.braverel.model;

import android.os.Parcel;
import android.os.Parcelable;

import au.org.braverel.tools.JSONParsable;

import com.orm.SugarRecord;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class About extends SugarRecord<About> implements Parcelable, JSONParsable<About> {
    public static String TAG = About.class.getSimpleName();
    String title;
    String content;
    String imagePath;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        // Every occurrence of beyondblue is wrapped in italic tags, so the result is meant for
        // HTML rendering. The stored content itself is left unchanged.
        String temp = content.replace("beyondblue", "<i>beyondblue</i>");
        return temp;
    }

    public String getImagePath() {
        return imagePath;
    }

    public About(JSONObject jObject) throws JSONException {
        // All three keys are required, because getString throws JSONException when one is absent.
        // The title is trimmed because saveRecord uses it as the lookup key.
        title = jObject.getString("Title").trim();
        content = jObject.getString("Content");
        imagePath = jObject.getString("ImagePath");
    }

    public About() {

    }

    /**
     * Fields are read back in the same order writeToParcel writes them.
     */
    public About(Parcel in) {
        title = in.readString();
        content = in.readString();
        imagePath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeString(content);
        out.writeString(imagePath);
    }

    @Override
    public About Parse(JSONObject jObject) throws JSONException {
        return new About(jObject);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<About> CREATOR = new Parcelable.Creator<About>() {
        public About createFromParcel(Parcel in) {
            return new About(in);
        }

        public About[] newArray(int size) {
            return new About[size];
        }
    };

    /*
 *   Saves a record to database
 *
 */
    private static String primaryKey = "title";

    public void saveRecord() {
        if(title != null) {
            // Queries rows whose title column equals this title. If one row matches, it is deleted
            // and save replaces it. If two or more match, a stack trace is printed and save still
            // adds another row. If none match, the record is simply saved.
            ArrayList<About> values = (ArrayList<About>) User.find(About.class, primaryKey + " = ?", title);
            if (values.size() > 0) {
                if (values.size() > 1) {
                    Exception e = new Exception("Duplicate record Exception\n Two or more record exist with the same " + primaryKey);
                    try {
                        throw e;
                    } catch (Exception x) {
                        x.printStackTrace();
                    }
                }
                else {
                    About temp = values.get(0);
                    temp.delete();
                }
            }
            save();
        }
        else {
            Exception e = new Exception("Invalid primaryKey Exception\n Record must have a primary key before being saved");
            try {
                throw e;
            } catch (Exception x) {
                x.printStackTrace();
            }
        }

    }
}
