/*
 * Application subclass that keeps a static reference to itself, hands out cached Google Analytics
 * trackers, and keeps two counters, completed meditations and minutes meditated, in a private
 * preferences file. Each counter update reads the stored value, adds to it and saves it. When the
 * new total equals one of a fixed set of milestones, it sends an analytics event naming that
 * milestone through EasyTracker.
 */
package au.org.braverel;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.orm.SugarApp;

import java.util.HashMap;

public class App extends SugarApp {
    /**
     * Set in onCreate, so getInstance returns null until the application object has been created.
     */
    private static App sInstance;

    public static App getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /**
     * Every TrackerName is built from the same global_tracker configuration, so the enum values
     * only select separate cached instances that are reused from then on. It is synchronized
     * because HashMap is not thread-safe, and two callers could otherwise both create a tracker
     * for one key.
     */
    synchronized public Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            Tracker t = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
            mTrackers.put(trackerId, t);
        }
        return mTrackers.get(trackerId);
    }

    public static void SendScreenView(Activity context, String screenName) {

        // Assumes the activity's Application is this class; otherwise the cast throws
        // ClassCastException.
        App application = (App) context.getApplication();
        Tracker t = application.getTracker(App.TrackerName.APP_TRACKER);
        t.setScreenName(screenName);
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    private final String completeId = "complete";
    private int completeCount;

    private final String minutesId = "mins";
    private int minutesCount;

    private SharedPreferences getSharedPrefs(){
        return getSharedPreferences(
                "StorePrefs", Context.MODE_PRIVATE);
    }

    private void fetchCompleteCount(){
        SharedPreferences prefs = getSharedPrefs();
        // Defaults to 0 when nothing has been stored yet, so the first completion yields 1.
        completeCount = prefs.getInt(completeId, 0);
    }

    private void fetchMinutes(){
        SharedPreferences prefs = getSharedPrefs();
        minutesCount = prefs.getInt(minutesId, 0);
    }

    public void incrementCount() {
        fetchCompleteCount();
        completeCount++;
        // Saved before any event is sent; apply updates the in-memory preferences at once and
        // writes to disk in the background.
        saveComplete();

        String countString = "";
        // Only exact milestone totals produce a label: going from 4 to 5 sends 5_complete, going
        // from 5 to 6 sends nothing, and no count above 200 matches.
        switch(completeCount){
            case 1:
                countString = "1_complete";
                break;
            case 5:
                countString = "5_complete";
                break;
            case 10:
                countString = "10_complete";
                break;
            case 15:
                countString = "15_complete";
                break;
            case 20:
                countString = "20_complete";
                break;
            case 30:
                countString = "30_complete";
                break;
            case 50:
                countString = "50_complete";
                break;
            case 75:
                countString = "75_complete";
                break;
            case 100:
                countString = "100_complete";
                break;
            case 200:
                countString = "200_complete";
                break;
            default:
                break;
        }

        if (countString.length() > 0) {
            EasyTracker tracker = EasyTracker.getInstance(getBaseContext());
            tracker.send(MapBuilder.createEvent("event", "complete_meditation", countString, null).build());
        }
    }

    /**
     * mins is added as given, so a negative value lowers the stored total.
     */
    public void addMinutes(int mins) {
        fetchMinutes();
        minutesCount += mins;
        saveMins();

        String countString = "";
        // The match is on the exact new total, so a step that passes a milestone misses it. For
        // example, 45 plus 10 gives 55, stepping over 50 without sending 50_mins, whereas 40 plus
        // 10 lands on 50 and sends it.
        switch(minutesCount){
            case 10:
                countString = "10_mins";
                break;
            case 20:
                countString = "20_mins";
                break;
            case 30:
                countString = "30_mins";
                break;
            case 50:
                countString = "50_mins";
                break;
            case 100:
                countString = "100_mins";
                break;
            case 200:
                countString = "200_mins";
                break;
            case 300:
                countString = "300_mins";
                break;
            case 400:
                countString = "400_mins";
                break;
            case 500:
                countString = "500_mins";
                break;
            default:
                break;
        }

        if (countString.length() > 0) {
            EasyTracker tracker = EasyTracker.getInstance(getBaseContext());
            tracker.send(MapBuilder.createEvent("event", "mins_complete", countString, null).build());
        }
    }

    private void saveMins(){
        SharedPreferences.Editor editor = getSharedPrefs().edit();
        editor.putInt(minutesId, minutesCount);
        editor.apply();
    }

    private void saveComplete(){
        SharedPreferences.Editor editor = getSharedPrefs().edit();
        editor.putInt(completeId, completeCount);
        editor.apply();
    }
}
