/*
 * Moves a user profile between a JSON response, Parcels and the local User model. The JSON
 * constructor requires the name, email and minder ID keys but tolerates missing stats and a
 * missing due date. getUserFromData builds a User from the fields, and setDataFromUser fills the
 * fields back from a User. getPostData sends only the minder ID, so none of the other fields ever
 * go into the form body.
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

public class UpdateUser implements Parcelable, JSONParsable<UpdateUser> {


    private static final String fullNameKey = "Name";
    public static final String firstNameKey = "FirstName";
    public static final String lastNameKey = "LastName";
    public static final String emailKey = "EmailAddress";


    private static final String minderTypeKey = "MinderType";

    private static final String dueDateKey = "DueDate";
    private static final String daysUntilKey = "DaysUntil";

    private static final String meditationMinutesKey = "MeditationMinutes";
    private static final String meditationsCompletedKey = "MeditationsCompleted";
    private static final String minderIDKey = "MinderId";
    private static final String passwordKey = "Password";

    String fullName;
    String firstName;
    String lastName;
    String email;

    String dueDate;

    int minderID;
    int minderType;

    int daysUntil;

    int meditationMinutes;
    int meditationsCompleted;

    public UpdateUser() {}

    public static final Parcelable.Creator<UpdateUser> CREATOR = new Parcelable.Creator<UpdateUser>() {
        public UpdateUser createFromParcel(Parcel in) {
            return new UpdateUser(in);
        }

        public UpdateUser[] newArray(int size) {
            return new UpdateUser[size];
        }
    };

    public UpdateUser(JSONObject jObject) throws JSONException {


        // These five reads have no guard, so any missing key throws JSONException out of the
        // constructor.
        fullName = jObject.getString(fullNameKey);
        firstName = jObject.getString(firstNameKey);
        lastName = jObject.getString(lastNameKey);
        email = jObject.getString(emailKey);
        minderID = jObject.getInt(minderIDKey);
        // The four stats share one try block, so the first missing key skips the rest. For
        // example, with MinderType and DaysUntil present but MeditationMinutes absent, minderType
        // and daysUntil are set while meditationMinutes and meditationsCompleted stay 0. Failures
        // are only printed, never rethrown.
        try{
            minderType = jObject.getInt(minderTypeKey);
            daysUntil = jObject.getInt(daysUntilKey);
            meditationMinutes = jObject.getInt(meditationMinutesKey);
            meditationsCompleted = jObject.getInt(meditationsCompletedKey);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Has its own try block so that a missing due date leaves dueDate null without affecting
        // the stats above.
        try {
            dueDate = jObject.getString(dueDateKey);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Field order matches writeToParcel exactly; on both sides dueDate sits between minderType and
     * daysUntil.
     */
    public UpdateUser(Parcel in) {



        this.fullName = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.email = in.readString();
        this.minderID = in.readInt();



        this.minderType = in.readInt();
        this.dueDate = in.readString();
        this.daysUntil = in.readInt();
        this.meditationMinutes = in.readInt();
        this.meditationsCompleted = in.readInt();


    }

    @Override
    public void writeToParcel(Parcel out, int flags) {


        out.writeString(fullName);
        out.writeString(firstName);
        out.writeString(lastName);
        out.writeString(email);
        out.writeInt(minderID);


        out.writeInt(minderType);
        out.writeString(dueDate);
        out.writeInt(daysUntil);
        out.writeInt(meditationMinutes);
        out.writeInt(meditationsCompleted);

    }

    @Override
    public UpdateUser Parse(JSONObject jObject) throws JSONException {
        return new UpdateUser(jObject);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Only the minder ID is posted, as decimal text; names, email and stats are left out.
     */
    public ArrayList<NameValuePair> getPostData()
    {
        ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
        data.add(new BasicNameValuePair(minderIDKey, Integer.toString(minderID)));


        return data;
    }



    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) { this.dueDate = dueDate; }

    public int getMinderType() {
        return minderType;
    }

    public void setMinderType(int minderType) { this.minderType = minderType; }

    public int getMinderID() {
        return minderID;
    }

    public void setMinderID(int minderID) { this.minderID = minderID; }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) { this.fullName = fullName; }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setFirstName(String name) {
        firstName = name;
    }

    public void setLastName(String name) { lastName = name; }

    public void setEmail(String email) {
        this.email = email;
    }






    /**
     * The raw minderType integer goes through setMinderTypeFromInt without checking. fullName is
     * not carried over, because User has no such field.
     */
    public User getUserFromData() {
        User user = new User();
        user.setFirstName(firstName);
        user.setLastName(lastName);
        user.setEmail(email);
        user.setMinderTypeFromInt(minderType);
        user.setDueDate(dueDate);
        user.setMinderID(minderID);
        user.setDaysUntil(daysUntil);
        user.setMedMinutes(meditationMinutes);
        user.setMedsComplete(meditationsCompleted);

        return user;
    }

    /**
     * Builds fullName by joining the first and last names with one space, so "X" and "Y" give "X
     * Y"; a null part becomes the text "null". dueDate is not copied and keeps its previous value.
     */
    public void setDataFromUser(User user) {
        fullName = user.getFirstName() + " " + user.getLastName();
        minderID = user.getMinderID();
        firstName = user.getFirstName();
        lastName = user.getLastName();
        email = user.getEmail();
        daysUntil = user.getDaysUntil();
        meditationMinutes = user.getMedMinutes();
        meditationsCompleted = user.getMedsComplete();
        minderType = user.getUserType();

    }

}
