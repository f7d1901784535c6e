/*
 * Sends one HTTP request to a fixed API base and turns the JSON reply into typed results as an
 * AsyncTask. The constructor builds a GET, POST, PUT or DELETE request that asks for JSON and
 * gzip. Setters then add headers, parameters and a form, JSON or multipart body. An async call
 * stores a listener and starts the task. doInBackground runs the request, records the status and,
 * on 200 or 201, parses the body through the supplied parsable into a list or a single object,
 * otherwise filling an error message. onPostExecute passes the result and error to the stored
 * listener on the UI thread.
 */
package au.org.braverel.tools;

import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.MethodNotSupportedException;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;

/**
 * T is both the result type and the parser's type, so the parsable passed in acts as a factory
 * whose Parse builds each result.
 */
public class APIConnector<T extends JSONParsable<T>> extends AsyncTask<Void, Void, Void> {

	/**
	 * Selectors for the constructor; a value outside 0 to 3 matches no case, leaving httpRequest
	 * null so the header calls that follow throw.
	 */
	public static final int HTTP_GET = 0;
	public static final int HTTP_POST = 1;
	public static final int HTTP_PUT = 2;
	public static final int HTTP_DELETE = 3;
    public static final String API_BASE = "https://api.service.example/v1";

	/**
	 * The one request that every setter changes and executeForString sends; it is cast to
	 * HttpUriRequest or HttpEntityEnclosingRequest as each step needs.
	 */
	HttpRequest httpRequest;

	ConnectorListListener<T> _listListener = null;
	ConnectorResultListener<T> _resultListener = null;
	/**
	 * Outputs written by doInBackground and read by onPostExecute; _errorCode holds the last HTTP
	 * status, or stays 0 if no response arrived.
	 */
	ArrayList<T> _listResult;
	T _result;
	String _error;
	int _errorCode;

	/**
	 * Used only as a parser; when null, no reply is parsed.
	 */
	T parsable;

	public APIConnector(String urlPath, int httpMethod, T jsonParsable) {

		// For example, urlPath "users/5" gives API_BASE followed by "/users/5"; a leading slash in
		// urlPath would give two slashes.
		String url = String.format("%s/%s", API_BASE, urlPath);
		parsable = jsonParsable;

		switch (httpMethod) {
			case HTTP_GET:
				this.httpRequest = new HttpGet(url);
				break;

			case HTTP_POST:
				this.httpRequest = new HttpPost(url);
				break;

			case HTTP_PUT:
				this.httpRequest = new HttpPut(url);
				break;

			case HTTP_DELETE:
				this.httpRequest = new HttpDelete(url);
				break;
		}

		this.httpRequest.addHeader("Accept", "application/json");
		// Asking for gzip is why executeForString checks Content-Encoding and unwraps the stream.
		this.httpRequest.addHeader("Accept-Encoding", "gzip");
	}

	public int getErrorCode() {
		return _errorCode;
	}

	public void setAuthHeader(String authToken) {
		this.httpRequest.addHeader("Auth", authToken);
	}

	public void addHeader(String headerFirst, String headerSecond) {
		this.httpRequest.addHeader(headerFirst, headerSecond);
	}

	/**
	 * Sets an HttpClient request parameter, not a query-string value, so the URL is unchanged.
	 */
	public void setParameter(String paramFirst, String paramSecond) {
		this.httpRequest.getParams().setParameter(paramFirst, paramSecond);
	}

	/**
	 * Only POST and PUT requests carry an entity; a later body call replaces this one.
	 */
	public void setPostData(List<NameValuePair> nameValuePairs) {
		HttpEntityEnclosingRequest postRequest = (HttpEntityEnclosingRequest) this.httpRequest;
		if (postRequest != null)
			try {
				postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
	}

	public void setJsonData(String json) {
		HttpEntityEnclosingRequest postRequest = (HttpEntityEnclosingRequest) this.httpRequest;
		if (postRequest != null)
			try {
				postRequest.setEntity(new ByteArrayEntity(json.getBytes("UTF8")));
				postRequest.addHeader("Content-Type", "application/json");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
	}

	/**
	 * A pair whose name starts with "Image" becomes a file part read from the path in its value;
	 * every other pair becomes a text part, so ("Name", "Ann") sends plain text.
	 */
	public void setMultiPartPostData(List<NameValuePair> postParams)
			throws UnsupportedEncodingException, MethodNotSupportedException {
		HttpEntityEnclosingRequest postRequest = (HttpEntityEnclosingRequest) this.httpRequest;
		if (postRequest == null)
			throw new MethodNotSupportedException("This method is not available for this HttpMethod");

		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

		for (int index = 0; index < postParams.size(); index++) {
			if (postParams.get(index).getName().startsWith("Image"))
				entity.addPart(postParams.get(index).getName(),
						new FileBody(new File(postParams.get(index).getValue())));
			else
				entity.addPart(postParams.get(index).getName(),
						new StringBody(postParams.get(index).getValue()));
		}

		postRequest.setEntity(entity);
	}

	/**
	 * Blocking variant using BasicResponseHandler, which throws HttpResponseException for a status
	 * of 300 or above; it neither records _errorCode nor unwraps gzip.
	 */
	public String executeForStringOld() throws IOException {
		HttpClient client = new DefaultHttpClient();

		// Create a response handler
		ResponseHandler<String> responseHandler = new BasicResponseHandler();
		HttpUriRequest request = (HttpUriRequest) this.httpRequest;
		String responseBody = client.execute(request, responseHandler);
		return responseBody;
	}

	/**
	 * Blocking send on the calling thread that accepts any status: it records the status in
	 * _errorCode and returns the body, unzipped when marked gzip, so callers judge success by
	 * getErrorCode.
	 */
	public String executeForString() throws IOException {
		HttpClient client = new DefaultHttpClient();

		HttpUriRequest request = (HttpUriRequest) this.httpRequest;
		HttpResponse response = client.execute(request);

		// A reply without a body, such as a 204, reads as "".
		InputStream is = response.getEntity() != null ? response.getEntity().getContent() : null;

		if (is != null && response.getEntity().getContentEncoding() != null &&
                response.getEntity().getContentEncoding().getValue() != null &&
                response.getEntity().getContentEncoding().getValue().equals("gzip"))
			is = new GZIPInputStream(is);

		// Stored before the body is read, so the status is kept even if reading then throws an
		// IOException.
		_errorCode = response.getStatusLine().getStatusCode();

		// The InputSource only carries the stream; getByteStream hands back that same stream, null
		// included.
		InputSource xmlInput = new InputSource(is);

		String responseBody = convertStreamToString(xmlInput.getByteStream());

		return responseBody;
	}

	/**
	 * Reads UTF-8 line by line and ends every line with "\n", so "a\r\nb" becomes "a\nb\n"; a
	 * non-null stream is closed even when reading fails.
	 */
	public String convertStreamToString(InputStream is) 
			throws IOException {

		if (is != null) {
			StringBuilder sb = new StringBuilder();
			String line;

			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				while ((line = reader.readLine()) != null) {
					sb.append(line).append("\n");
				}
			} finally {
				is.close();
			}

			return sb.toString();
		} else {        
			return "";
		}
	}

	/**
	 * Used when the reply is a JSON array; results holds one item per element that parsed.
	 */
	public interface ConnectorListListener<T> {
		void OnPostExecute(ArrayList<T> results, String errorMessage);
	}

	/**
	 * Used when the reply is a single JSON object.
	 */
	public interface ConnectorResultListener<T> {
		void OnPostExecute(T result, String errorMessage);
	}

	/**
	 * On API 11 and later this runs on the thread pool, so several connectors can run at once.
	 */
	public void executeForResultAsync(ConnectorListListener<T> _listListener) {
		this._listListener = _listListener;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			this.execute();
	}

	/**
	 * Uses execute(), which on API 11 and later runs tasks one after another on the serial
	 * executor.
	 */
	public void executeForResultAsync(ConnectorResultListener<T> _resultListener) {
		this._resultListener = _resultListener;
		this.execute();
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		String result = null;
		try
		{
			result = executeForString();
		} catch (ClientProtocolException e)
		{
			// A response exception's status replaces _errorCode and its message becomes the error;
			// other protocol errors get a "Client error." prefix.
			if (e instanceof HttpResponseException)
			{
				_errorCode = ((HttpResponseException)e).getStatusCode();
				_error = ((HttpResponseException)e).getMessage();
			} else
				_error = "Client error. " + e.getMessage();
			e.printStackTrace();
		} catch (IOException e)
		{
			// Any other I/O failure, such as an unreachable host, is reported as no connection;
			// result stays null, so nothing is parsed.
			_error = "No connection to server.";
			e.printStackTrace();
		}

		// Parsing needs a body, a parser and status 200 or 201; an empty body on the list path
		// makes JSONArray throw, giving "Error reading results."
		if (result != null && parsable != null && isSuccessCode(_errorCode))
		{
			if (_listListener != null)
			{
				try
				{
					_listResult = new ArrayList<T>();
					JSONArray jsonArray = new JSONArray(result);
					// Elements that are not objects are skipped, so [{...}, 5] yields a one-item
					// list.
					for (int i = 0; i < jsonArray.length(); i++)
					{
						try
						{
							_listResult.add(parsable.Parse(jsonArray.getJSONObject(i)));
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				} catch (JSONException e)
				{
					_error = "Error reading results.";
					e.printStackTrace();
				}
			}

			// An empty 200 or 201 body is not parsed here, so _result stays null with no error.
			if (_resultListener != null && result.length() != 0)
			{
				try
				{
					JSONObject jObject = new JSONObject(result);
					_result = parsable.Parse(jObject);
				} catch (JSONException e)
				{
					_error = "Error reading results.";
					e.printStackTrace();
				}
			}
		} else if (result != null && result.length() > 0 && _errorCode == 400)
		{
			// On a 400, the error text comes from one field of the JSON body. That field is
			// "EmailAddress" or "DateOfBirth" if the body contains that word anywhere, and
			// "Message" otherwise. If the field is missing, the server error below is given.
			String messageKey = "Message";
			if (result.contains("EmailAddress"))
				messageKey = "EmailAddress";
			else if (result.contains("DateOfBirth"))
				messageKey = "DateOfBirth";
			try
			{
				JSONObject jObject = new JSONObject(result);
				_error = jObject.getString(messageKey);
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		// Any other failing status is an error too, so it is never taken for success.
		if (_error == null && _errorCode >= 400)
			_error = "Server error " + _errorCode + ".";

		// Results travel through the fields, not the return value.
		return null;
	}

	@Override
	protected void onPostExecute(Void aVoid) {
		if (_listListener != null)
			_listListener.OnPostExecute(_listResult, _error);

		if (_resultListener != null)
			_resultListener.OnPostExecute(_result, _error);
	}

	/**
	 * Only 200 and 201 count; 202, 204 and other 2xx codes skip parsing.
	 */
	private boolean isSuccessCode(int statusCode) {
		if (statusCode == 200 || statusCode == 201)
			return true;

		return false;
	}
}
