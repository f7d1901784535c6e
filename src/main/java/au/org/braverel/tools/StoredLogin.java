package au.org.braverel.tools;

import android.content.Context;
import android.content.SharedPreferences;

import au.org.braverel.model.User;

import java.util.List;

public class StoredLogin {
	private static final String PREF_NAME = "StoredUserPrefs";
	private static final String USER_KEY = "userKey";
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	public StoredLogin(Context context) {
		prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	/**
	 * Looks up the user whose minderID is stored under USER_KEY. Returns null when none was
	 * stored, which is marked by -1, or when that user's record is gone.
	 */
	public User getLogedInUser() {
		User loggedInUser = null;

		int userMinderID = prefs.getInt(USER_KEY, -1);

		if (userMinderID != -1) {
			List<User> userList = User.find(User.class, "minder_ID = ?", Integer.toString(userMinderID));
			if (!userList.isEmpty())
				loggedInUser = userList.get(0);
		}
		
		return loggedInUser;
	}

	public void storeCurrentUser(User user) {
		// Saves the user as a database record.
		user.saveRecord();

		editor.putInt(USER_KEY, user.getMinderID());
		editor.commit();
	}
}
