/*
 * Carries four registration fields (first name, last name, email and minder ID) between JSON,
 * Parcels, a User and an HTTP form body. It can be filled from a JSONObject, from a Parcel,
 * through setters, or from a User with setDataFromUser. getPostData then turns the fields into
 * name-value pairs that use the same keys as the JSON.
 */
package au.org.braverel.model.APIEntities;

import android.os.Parcel;
import android.os.Parcelable;

import au.org.braverel.model.User;
import au.org.braverel.tools.JSONParsable;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Register implements Parcelable, JSONParsable<Register> {

    public static final String firstNameKey = "FirstName";
    public static final String lastNameKey = "LastName";
    public static final String emailKey = "EmailAddress";
    public static final String minderIDKey = "MinderId";


    String firstName;
    String lastName;
    String email;
    int minderID;

    /**
     * All four keys are required; a missing one throws JSONException from its getter before the
     * remaining fields are set.
     */
    public Register(JSONObject jObject) throws JSONException {
        this.firstName = jObject.getString(firstNameKey);
        this.lastName = jObject.getString(lastNameKey);
        this.email = jObject.getString(emailKey);
        this.minderID = jObject.getInt(minderIDKey);
    }

    public Register() {}

    public static final Parcelable.Creator<Register> CREATOR = new Parcelable.Creator<Register>() {
        public Register createFromParcel(Parcel in) {
            return new Register(in);
        }

        public Register[] newArray(int size) {
            return new Register[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them; changing one side without the other
     * shifts every later value.
     */
    public Register(Parcel in) {
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.email = in.readString();
        this.minderID = in.readInt();
    }



    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(firstName);
        out.writeString(lastName);
        out.writeString(email);
        out.writeInt(minderID);
    }

    @Override
    public Register Parse(JSONObject jObject) throws JSONException {
        return new Register(jObject);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The keys match the JSON keys, and the minder ID is sent as decimal text, so 42 becomes "42".
     */
    public ArrayList<NameValuePair> getPostData()
    {
        ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
        data.add(new BasicNameValuePair(firstNameKey, firstName));
        data.add(new BasicNameValuePair(lastNameKey, lastName));
        data.add(new BasicNameValuePair(emailKey, email));
        data.add(new BasicNameValuePair(minderIDKey, Integer.toString(minderID)));
        return data;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }


    public String getEmail() {
        return email;
    }

    public int getMinderID() {
        return minderID;
    }

    public void setFirstName(String name) {
        firstName = name;
    }

    public void setLastName(String name) { lastName = name; }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMinderID(int minderID) { this.minderID = minderID; }

    /**
     * Copies only the four fields this entity carries; other User data, such as due date or user
     * type, is ignored.
     */
    public void setDataFromUser(User user) {
        firstName = user.getFirstName();
        lastName = user.getLastName();
        email = user.getEmail();
        minderID = user.getMinderID();
    }

}
