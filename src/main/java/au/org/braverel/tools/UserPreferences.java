/*
 * Keeps the signed-in user's minderID and names, plus two on/off settings, in the default shared
 * preferences, with the user cached in a process-wide singleton. getCurrentUser rebuilds the user
 * from preferences on the first request, and setCurrentUser replaces both the cache and the stored
 * values. loadPracticeImage starts background loading of an image into an ImageView.
 */
package au.org.braverel.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import au.org.braverel.controllers.AsyncDrawable;
import au.org.braverel.controllers.PracticeBitmapTask;
import au.org.braverel.model.User;

public class UserPreferences {

    private static UserPreferences instance;

    /**
     * Created on first call.
     */
    public static UserPreferences getInstance() {
        if (instance == null)
            instance = new UserPreferences();

        return instance;
    }

    /**
     * Once set, getCurrentUser returns this without reading preferences again.
     */
    private User currentUser;

    private UserPreferences() {

    }

    /**
     * A stored ID of 0 or below, including the 0 written when the user is cleared, means no user
     * and gives null; only the ID and names are restored.
     */
    public User getCurrentUser(Context context) {
        if (currentUser == null) {
            int minderId = getIntFromUserPreferences(context, PreferencesKeys.MinderId.name(), 0);
            if (minderId > 0) {
                currentUser = new User();
                currentUser.setMinderID(minderId);
                String firstName = getStringFromPreferences(context, PreferencesKeys.FirstName.name(), null);
                currentUser.setFirstName(firstName);
                String lastName = getStringFromPreferences(context, PreferencesKeys.LastName.name(), null);
                currentUser.setLastName(lastName);
            }
        }

        return currentUser;
    }

    /**
     * Passing null stores ID 0 and null names, which getCurrentUser reads as no user; apply writes
     * in the background, but the cache is updated at once.
     */
    public void setCurrentUser(Context context, User user) {
        currentUser = user;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        int minderId = 0;
        String firstName = null;
        String lastName = null;

        if (user != null) {
            minderId = user.getMinderID();
            firstName = user.getFirstName();
            lastName = user.getLastName();
        }

        editor.putInt(PreferencesKeys.MinderId.name(), minderId);
        editor.putString(PreferencesKeys.FirstName.name(), firstName);
        editor.putString(PreferencesKeys.LastName.name(), lastName);
        editor.apply();

    }

    public static void loadPracticeImage(String url, ImageView imageView) {

        // A new task starts only when checkExistingWork returns true for this URL and view.
        if (PracticeBitmapTask.checkExistingWork(url, imageView)) {

            if (imageView.getContext() == null)
                return;

            PracticeBitmapTask task = new PracticeBitmapTask(imageView, null);
            // The drawable placed in the view holds the task and starts with a null bitmap.
            AsyncDrawable asyncDrawable = new AsyncDrawable(imageView.getContext().getResources(),
                    null, task);
            imageView.setImageDrawable(asyncDrawable);
            // On API 11 and later several images can load at once on the thread pool.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
            else
                task.execute(url);
        }
    }

    public boolean shouldDownloadInWifiModeOnly(Context context) {
        // Gives true when never set.
        return getBooleanFromPreferences(context, PreferencesKeys.WiFiOnly.name(), true);
    }

    public void setShouldDownloadInWifiModeOnly(Context context, boolean value) {
        setBooleanInPreferences(context, PreferencesKeys.WiFiOnly.name(), value);
    }

    public boolean getNotificationsUserPreferences(Context context) {
        // Gives true when never set.
        return getBooleanFromPreferences(context, PreferencesKeys.Notifications.name(), true);
    }

    public void setNotificationsUserPreferences(Context context, boolean value) {
        setBooleanInPreferences(context, PreferencesKeys.Notifications.name(), value);
    }

    /**
     * Each constant's name is its preference key, so renaming a constant loses the stored value.
     */
    enum PreferencesKeys {
        Notifications, MinderId, FirstName, LastName, WiFiOnly
    }

    /**
     * A null context gives 0 whatever the default.
     */
    private static int getIntFromUserPreferences(Context context, String key, int defaultValue) {

        int value = 0;
        if (context != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            value = preferences.getInt(key, defaultValue);
        }
        return value;
    }

    private static void setBooleanInPreferences(Context context, String key, boolean value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Reads from the default shared preferences, the same file every key here uses.
     */
    private static boolean getBooleanFromPreferences(Context context, String key, boolean defaultValue) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * A null context gives null.
     */
    private static String getStringFromPreferences(Context context, String key, String defaultValue) {

        String value = null;
        if (context != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            value = preferences.getString(key, defaultValue);
        }
        return value;
    }
}
