/*
 * Holds one slider reading that comes from server JSON or from new Response(sliderId, value), is
 * carried in a Parcel, and is stored with Sugar ORM. saveRecord keys stored rows on SliderId and
 * replaces the stored response for the same slider.
 */
package au.org.braverel.model;

import android.os.Parcel;
import android.os.Parcelable;

import au.org.braverel.tools.JSONParsable;

import com.orm.SugarRecord;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Response extends SugarRecord<Response> implements Parcelable, JSONParsable<Response>, SMRecord, Comparable<Response> {
	public static String TAG = Response.class.getSimpleName();
	private static String primaryKey = "slider_Id";

	int SliderId;

	private int Value;
	int Before;
	int After;

	// Parcelable stuff
	public static final Parcelable.Creator<Response> CREATOR = new Parcelable.Creator<Response>() {
		public Response createFromParcel(Parcel in) {
			return new Response(in);
		}

		public Response[] newArray(int size) {
			return new Response[size];
		}
	};

	public int getSliderId() {
		return SliderId;
	}

	public int getValue() {
		return Value;
	}

	public int getBefore() {
		return Before;
	}

	public int getAfter() {
		return After;
	}

	public void setBefore(int value) {
		Before = value;
	}

	public void setAfter(int value) {
		After = value;
	}

	/**
	 * SliderId and Value are required and throw JSONException when missing; Before and After fall
	 * back to 0 through optInt.
	 */
	public Response(JSONObject jObject) throws JSONException {
		SliderId = jObject.getInt("SliderId");
		Value = jObject.getInt("Value");
		Before = jObject.optInt("Before");
		After = jObject.optInt("After");
	}

	public Response() {
		// do nothing
	}

	/**
	 * Before starts equal to value and After stays 0, so new Response(2, 7) has Value 7, Before 7
	 * and After 0.
	 */
	public Response(int sliderId, int value) {
		SliderId = sliderId;
		Value = value;
		Before = value;
	}

	/**
	 * Reads the four ints in the order writeToParcel writes them; both sides must change together.
	 */
	public Response(Parcel in) {
		SliderId = in.readInt();
		Value = in.readInt();
		Before = in.readInt();
		After = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(SliderId);
		out.writeInt(Value);
		out.writeInt(Before);
		out.writeInt(After);
	}

	public Response Parse(JSONObject jObject) throws JSONException {
		return new Response(jObject);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	// End Parcelable stuff

	@SuppressWarnings("unchecked")
	@Override
	public void saveRecord() {

		// Only a positive SliderId is stored. One existing row for it is deleted before saving.
		// With several, a stack trace is printed and this row is added anyway.
		if (SliderId > 0) {

			ArrayList<Response> values = (ArrayList<Response>) User.find(Response.class, primaryKey
					+ " = ?", Integer.toString(SliderId));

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
					Response temp = values.get(0);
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

	/**
	 * Sorts by Value in ascending order. Double.compare on the ints gives the same order as an int
	 * comparison, so 3 comes before 7.
	 */
	@Override
	public int compareTo(Response another) {
		return Double.compare(getValue(), another.getValue());
	}
}
