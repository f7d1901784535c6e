/*
 * Wraps a Facebook Graph API response. It keeps the account id and builds a User whose names and
 * email come from the response JSON.
 */
package au.org.braverel.model;

import com.facebook.GraphResponse;

import org.json.JSONException;

public class FacebookUser {

	private User user;
	private String userName;
	private String facebookId;

	public FacebookUser(GraphResponse graphUser) {
		user = createUser(graphUser);
		String targetId = null;
		String targetName = null;
		try {
			targetId = graphUser.getJSONObject().getString("id");
			targetName = graphUser.getJSONObject().getString("name");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		userName = targetName;
		facebookId = targetId;
	}

	private User createUser(GraphResponse graphUser) {
		User newUser = new User();

		String email = null;
		String firstName = null;
		String lastName = null;

		try {

			// Email is read first, so when it is missing the name split is skipped and the first
			// and last names stay null too.
			email = graphUser.getJSONObject().getString("email");
			// The request asks for "name", so the first and last names are split from it.
			String[] names = graphUser.getJSONObject().getString("name").split(" ", 2);
			firstName = names[0];
			// Example: "Ann Lee Smith" gives first name "Ann" and last name "Lee Smith". A single
			// word leaves the last name empty rather than null.
			lastName = names.length > 1 ? names[1] : "";
		} catch (JSONException e) {
			e.printStackTrace();
		}

		newUser.setFirstName(firstName);
		newUser.setLastName(lastName);
		newUser.setEmail(email);

		return newUser;
	}

	public User getUser() {
		return user;
	}

	public String getFacebookId() {
		return facebookId;
	}
}
