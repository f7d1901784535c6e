/*
 * Checks two screen rules through a signed-in parent: the timeline pager opens on the page that
 * matches the stored due date, and the reminder form reports a missing meditation before a missing
 * date and a missing date before a missing time.
 */
package au.org.braverel.fragments;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import au.org.braverel.R;
import au.org.braverel.activities.MainActivity;
import au.org.braverel.host.Person;
import au.org.braverel.tools.UserPreferences;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;

/**
 * Rules of two screens: the timeline page chosen from the due date, and the order in which the
 * reminder scheduler's checks speak.
 */
public class ScreenRulesTest extends Person {

    @Test
    public void theTimelineOpensOnTheStageOfTheDueDate() {
        Activity home = signedInParent();
        // Each offset is days from today to the due date, paired with the expected page index; for
        // instance a due date 50 days ahead must open page 2.
        int[] daysToDue = {100, 50, -45, -100, -200, -400};
        int[] pages = {1, 2, 3, 4, 5, 6};
        for (int i = 0; i < daysToDue.length; i++) {
            Calendar due = Calendar.getInstance();
            due.add(Calendar.DAY_OF_MONTH, daysToDue[i]);
            // The due date goes straight into the stored current user, written as yyyy-MM-dd,
            // before each tap so the new timeline reads it.
            UserPreferences.getInstance().getCurrentUser(home).setDueDate(new SimpleDateFormat("yyyy-MM-dd").format(due.getTime()));
            tap(home, R.id.homeTimelineButton);
            Activity timeline = next();
            ViewPager pager = (ViewPager) timeline.findViewById(R.id.pager);
            // Reads the page only once all seven pages exist.
            waitFor(() -> pager.getAdapter().getCount() == 7);
            assertEquals("due in " + daysToDue[i] + " days", pages[i], pager.getCurrentItem());
        }
    }

    @Test
    public void theSchedulerNamesTheMeditationThenTheDateThenTheTime() {
        Activity main = signedInParent();
        openSection(main, MainActivity.REMINDERS_INDEX);
        tap(main, R.id.add);
        ((EditText) on(main, R.id.notificationDateEditText)).setText("05-03-2027");
        ((EditText) on(main, R.id.notificationTimeEditText)).setText("6:30PM");
        tap(main, R.id.notificationDoneButton);
        assertEquals("Please select a meditation for the alerts", alert());
        // Dismissing means a later alert() returns null rather than this stale message if no new
        // alert appears.
        dismissAlert();
        ((EditText) on(main, R.id.notificationTypeEditText)).setText("Arriving");
        ((EditText) on(main, R.id.notificationDateEditText)).setText("");
        tap(main, R.id.notificationDoneButton);
        assertEquals("Please select a date for the notification", alert());
        dismissAlert();
        ((EditText) on(main, R.id.notificationDateEditText)).setText("05-03-2027");
        ((EditText) on(main, R.id.notificationTimeEditText)).setText("");
        tap(main, R.id.notificationDoneButton);
        assertEquals("Please select a time for the notification", alert());
    }
}
