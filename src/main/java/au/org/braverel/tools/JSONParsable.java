package au.org.braverel.tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * APIConnector calls Parse on a single instance for every element of a reply. It should return a
 * new object each time, or list entries would share one object.
 */
public interface JSONParsable<T> {

    /**
     * Parse a JSONObject into a class of type T.
     *
     * @param json JSON object to parse.
     * @return Object with the JSONobject's data contained.
     * @throws org.json.JSONException if there are any errors parsing the JSON.
     */
    public T Parse(JSONObject json) throws JSONException;

}
