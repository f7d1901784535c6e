/*
 * Holds a history entry for a meditation: its stage, meditation id and title, minder id, date and
 * responses. It is built from server JSON, from explicit values or from a Parcel. The HistoryKeys
 * enum ties the JSON keys to the field names. The raw date string is turned into display text only
 * when getFormattedDate is called.
 */
package au.org.braverel.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import au.org.braverel.tools.DateFormatManager;
import au.org.braverel.tools.JSONParsable;

import com.orm.SugarRecord;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class History extends SugarRecord<History> implements Parcelable,
                                                             JSONParsable<History> {
  public static String TAG = History.class.getSimpleName();
  int      StageId;
  int      MeditationId;
  private String MeditationTitle;
  int      MinderId;
  private String Date;
  ArrayList<Response> Responses;

  public History(JSONObject jObject) throws JSONException, ParseException {
    // MinderId is not read from JSON, so parsed records keep 0 there.
    StageId = jObject.getInt(HistoryKeys.StageId.name());
    MeditationId = jObject.getInt(HistoryKeys.MeditationId.name());
    MeditationTitle = jObject.getString(HistoryKeys.MeditationTitle.name());
    Date = jObject.getString(HistoryKeys.Date.name());

    Responses = new ArrayList<>();
    // The Responses key must be present. Each element becomes a Response, and an empty array gives
    // an empty list.
    JSONArray jResponses = jObject.getJSONArray(HistoryKeys.Responses.name());
    for(int i = 0; i < jResponses.length(); i++) {
      Responses.add(new Response(jResponses.getJSONObject(i)));
    }
  }

  public History() {

  }

  /**
   * MeditationTitle and Date stay null for records built here.
   */
  public History(int stageId, int mediatationId, int minderId, ArrayList<Response> responses) {
    StageId = stageId;
    MeditationId = mediatationId;
    MinderId = minderId;
    Responses = responses;
  }

  /**
   * The order must match writeToParcel.
   */
  public History(Parcel in) {
    StageId = in.readInt();
    MeditationId = in.readInt();
    MinderId = in.readInt();
    MeditationTitle = in.readString();
    Date = in.readString();
    Responses = new ArrayList<>();
    in.readTypedList(Responses, Response.CREATOR);
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // The three ints go first, then the two strings, then the typed Response list, which is read
    // back with Response.CREATOR.
    out.writeInt(StageId);
    out.writeInt(MeditationId);
    out.writeInt(MinderId);
    out.writeString(MeditationTitle);
    out.writeString(Date);
    out.writeTypedList(Responses);
  }

  @Override
  public History Parse(JSONObject jObject) throws JSONException {
    // A ParseException from the constructor is logged at debug level and null is returned, so
    // callers get null in that case. A JSONException still propagates.
    History history = null;
    try {
      history = new History(jObject);
    }
    catch(ParseException e) {
      Log.d(TAG, e.getMessage());
    }
    return history;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Parcelable.Creator<History> CREATOR = new Parcelable.Creator<History>() {
    public History createFromParcel(Parcel in) {
      return new History(in);
    }

    public History[] newArray(int size) {
      return new History[size];
    }
  };

  public String getFormattedDate() {
    String formattedDate = DateFormatManager.convertStringDateToDisplayFormat(Date);
    return formattedDate;
  }

  public int getMinderId() {
    return MinderId;
  }

  public int getStageId() {
    return StageId;
  }

  public int getMeditationId() {
    return MeditationId;
  }

  public String getMeditationTitle() {
    return MeditationTitle;
  }

  public ArrayList<Response> getResponses() {
    return Responses;
  }

  /**
   * Each constant's name() is the JSON key that is read, so renaming a constant changes which key
   * is parsed.
   */
  enum HistoryKeys {
    StageId,
    MeditationId,
    MeditationTitle,
    Date,
    Responses
  }
}
