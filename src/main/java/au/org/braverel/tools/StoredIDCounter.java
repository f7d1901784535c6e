/*
 * Hands out increasing integer IDs that survive restarts, kept in private shared preferences.
 */
package au.org.braverel.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class StoredIDCounter {
	private static final String PREF_NAME = "StoredIDPrefs";
	private static final String COUNT_KEY = "countKey";
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	public StoredIDCounter(Context context) {
		prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	/**
	 * The first call returns 1 because the stored count defaults to 0; each call saves the new
	 * count synchronously with commit before returning it.
	 */
	public int getUniqueID() {
		int currentCount = prefs.getInt(COUNT_KEY, 0);

		currentCount++;

		storeCurrentCount(currentCount);

		return currentCount;
	}

	private void storeCurrentCount(int count) {
		editor.putInt(COUNT_KEY, count);
		editor.commit();
	}
}
