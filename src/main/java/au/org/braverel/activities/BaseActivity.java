package au.org.braverel.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import au.org.braverel.tools.UserPreferences;

/**
 * Base of every activity. Each one shows Up in its action bar; Up goes to the parent that the
 * manifest names, or where the activity's own android.R.id.home handling sends it.
 */
public class BaseActivity extends ActionBarActivity {

	public static String TAG = BaseActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Keeps the user's choice; NotificationReceiver posts reminders only while it is on.
	 */
	public void EnableNotifications() {
		UserPreferences.getInstance().setNotificationsUserPreferences(this, true);
	}

	public void DisableNotifications() {
		UserPreferences.getInstance().setNotificationsUserPreferences(this, false);
	}
}
