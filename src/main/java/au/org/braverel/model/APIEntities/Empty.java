/*
 * A placeholder entity with no state: both constructors ignore their input and writeToParcel
 * writes nothing, so it meets the Parcelable and JSONParsable contracts where no data has to be
 * kept.
 */
package au.org.braverel.model.APIEntities;

import android.os.Parcel;
import android.os.Parcelable;

import au.org.braverel.tools.JSONParsable;

import org.json.JSONException;
import org.json.JSONObject;

public class Empty implements Parcelable, JSONParsable<Empty> {

    public static String TAG = Empty.class.getSimpleName();

    public Empty() {}

    public Empty(JSONObject jObject) throws JSONException
    {

    }

    public static final Parcelable.Creator<Empty> CREATOR
        = new Parcelable.Creator<Empty>() {
    public Empty createFromParcel(Parcel in) {
        return new Empty(in);
    }

    public Empty[] newArray(int size) {
        return new Empty[size];
    }
    };

    /**
     * Reads nothing, matching writeToParcel, which writes nothing.
     */
    private Empty(Parcel in) {

    }
    @Override
    public Empty Parse(JSONObject jObject) throws JSONException {
        return new Empty(jObject);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {

    }
}
