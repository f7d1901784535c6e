/*
 * Holds one question-and-answer entry parsed from JSON or a Parcel and stored with Sugar ORM.
 * saveRecord treats the title as the unique key.
 */
package au.org.braverel.model;

import android.os.Parcel;
import android.os.Parcelable;

import au.org.braverel.tools.JSONParsable;

import com.orm.SugarRecord;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FAQ extends SugarRecord<FAQ> implements Parcelable, JSONParsable<FAQ> {
    public static String TAG = FAQ.class.getSimpleName();
    String title;
    String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public FAQ(JSONObject jObject) throws JSONException {

        // Both keys are required. Unlike About, the title is not trimmed, so surrounding spaces
        // become part of the lookup key.
        title = jObject.getString("Title");
        content = jObject.getString("Content");

    }

    public FAQ() {

    }

    /**
     * Reads title, then content, the order writeToParcel uses.
     */
    public FAQ(Parcel in) {
        title = in.readString();
        content = in.readString();

    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeString(content);

    }

    @Override
    public FAQ Parse(JSONObject jObject) throws JSONException {
        return new FAQ(jObject);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<FAQ> CREATOR = new Parcelable.Creator<FAQ>() {
        public FAQ createFromParcel(Parcel in) {
            return new FAQ(in);
        }

        public FAQ[] newArray(int size) {
            return new FAQ[size];
        }
    };

    /*
*   Saves a record to database
*
*/
    private static String primaryKey = "title";

    public void saveRecord() {
        // With a null title nothing is stored, and only a stack trace is printed.
        if(title != null) {
            // Finds stored rows with an equal title. For example, if one row titled "Privacy"
            // exists, it is deleted and this record is saved in its place. With two or more such
            // rows, a stack trace is printed and save still adds a further row.
            ArrayList<FAQ> values = (ArrayList<FAQ>) User.find(FAQ.class, primaryKey + " = ?", title);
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
                    FAQ temp = values.get(0);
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
