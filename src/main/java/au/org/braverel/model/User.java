/*
 * Stores the user's profile as a Sugar ORM record and converts between the UserTypes enum and the
 * integer codes 10, 20, 30 and 40. Other entities fill it through plain setters. saveRecord then
 * deletes an existing single row with the same minder ID before saving this one.
 */
package au.org.braverel.model;

import android.util.Log;

import com.orm.SugarRecord;

import java.util.ArrayList;

public class User extends SugarRecord<User> implements SMRecord {
    /**
     * Column name used in saveRecord's where clause to look up rows by minder ID.
     */
    private static String primaryKey = "minder_ID";

    public enum UserTypes {Pregnant, Parent, Partner, Professional}


    String firstName;
    String lastName;
    String email;
    String dueDate;
    String postCode;

    /**
     * Holds the integer code, not the enum: setUserType converts from the enum, while
     * setMinderTypeFromInt stores any value as given.
     */
    int userType;
    int minderID;
    int medMinutes;
    int medsComplete;
    int daysUntil;

    public void setFirstName(String name) {
        firstName = name;
    }

    public void setLastName(String name) {
        lastName = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setUserType(UserTypes type) {
        userType = getIntForUserType(type);
    }

    public void setMinderTypeFromInt(int type) {
        Log.v("User", "Setting type = " + type);
        userType = type;
    }

    public void setDueDate(String date) {
        dueDate = date;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public void setMinderID(int minderID) {
        this.minderID = minderID;
    }

    public void setDaysUntil(int daysUntil) {
        this.daysUntil = daysUntil;
    }

    public void setMedMinutes(int medMinutes) {
        this.medMinutes = medMinutes;
    }

    public void setMedsComplete(int medsComplete) {
        this.medsComplete = medsComplete;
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

    public int getUserType() {
        return userType;
    }

    public String getDueDate() {
        return dueDate;
    }

    public String getPostCode() {
        return postCode;
    }

    public int getMinderID() {
        return minderID;
    }

    public int getDaysUntil() {
        return daysUntil;
    }

    public int getMedMinutes() {
        return medMinutes;
    }

    public int getMedsComplete() {
        return medsComplete;
    }

    /**
     * Maps each enum constant to its code, so Partner gives 30. A null argument throws
     * NullPointerException from the switch.
     */
    public static int getIntForUserType(UserTypes type) {
        int minderType = 0;

        switch (type) {
            case Pregnant:
                minderType = 10;
                break;
            case Parent:
                minderType = 20;
                break;
            case Partner:
                minderType = 30;
                break;
            case Professional:
                minderType = 40;
                break;

        }

        return minderType;
    }

    /**
     * The inverse of getIntForUserType: any value other than 10, 20, 30 or 40, such as 0 or 25,
     * returns null.
     */
    public static UserTypes getUserTypeFromInt(int minderType) {
        UserTypes type = null;
        switch (minderType) {
            case 10:
                type = UserTypes.Pregnant;
                break;
            case 20:
                type = UserTypes.Parent;
                break;
            case 30:
                type = UserTypes.Partner;
                break;
            case 40:
                type = UserTypes.Professional;
                break;
        }
        return type;
    }

    /**
     * Requires a positive minder ID. With exactly one stored match, that row is deleted before
     * save() writes this one. With two or more matches nothing is deleted, and the record is still
     * saved.
     */
    public void saveRecord() {
        if (minderID > 0) {
            ArrayList<User> users = (ArrayList<User>)
                    find(User.class, primaryKey + " == " + minderID);
            if (users.size() > 0) {
                if (users.size() > 1) {
                    // Thrown and caught on the spot, so the only effect is a printed stack trace;
                    // callers never see an exception.
                    Exception e = new Exception("Duplicate record Exception\n Two or more record exist with the same " + primaryKey);
                    try {
                        throw e;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    User temp = users.get(0);
                    temp.delete();
                }

            }
            save();
        } else {
            // With a zero or negative ID nothing is saved; as above, the exception only prints a
            // stack trace.
            Exception e = new Exception("invalid primaryKey Exception\n Record must have a primary key before being saved ");
            try {
                throw e;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }


}
