/*
 * Drives whole user journeys through the app's screens under Robolectric: a timeline session with
 * before and after mood sliders, a topic session whose download waits for Wi-Fi, reminder
 * scheduling and alarm delivery, the download manager, and the share dialog. Each test starts from
 * signedInParent and moves from screen to screen with next. It checks results through views,
 * Robolectric shadows of notifications, alarms, dialogs and connectivity, stored preferences, and
 * lines logged under the Analytics tag. The static helpers wifi, slider, analyticsCount and
 * playPastEightyPercent are reusable steps that the tests call in sequence.
 */
package au.org.braverel.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import au.org.braverel.R;
import au.org.braverel.activities.AudioActivity;
import au.org.braverel.activities.MainActivity;
import au.org.braverel.activities.QuestionActivity;
import au.org.braverel.activities.TimelineActivity;
import au.org.braverel.fragments.AudioFragment;
import au.org.braverel.fragments.HomeFragment;
import au.org.braverel.fragments.NotifcationScheduler;
import au.org.braverel.fragments.NotificationManagerFragment;
import au.org.braverel.host.Person;
import au.org.braverel.model.Meditation;
import au.org.braverel.services.AudioService;
import au.org.braverel.services.DownloadService;
import au.org.braverel.tools.UserPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;

import stubserver.StubServer;

import static au.org.braverel.jobs.ContentJobsTest.content;
import static au.org.braverel.jobs.ContentJobsTest.openTimeline;
import static au.org.braverel.jobs.ContentJobsTest.pageView;
import static au.org.braverel.jobs.ContentJobsTest.row;
import static au.org.braverel.jobs.ContentJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The session, reminder, download and sharing jobs, run from the launcher against the stand-in
 * server and file host.
 */
public class SessionJobsTest extends Person {

    /**
     * Looks up sliderId inside the top fragment's view, then the view with id slider inside that,
     * so each slider id names a container holding its own SeekBar; the cast fails if that inner
     * view is not a SeekBar.
     */
    static SeekBar slider(Activity question, int sliderId) {
        return (SeekBar) top(question).getView().findViewById(sliderId).findViewById(R.id.slider);
    }

    /**
     * Replaces the Wi-Fi entry in the shadow ConnectivityManager with a new NetworkInfo whose
     * detailed state and state both follow connected, with subtype 0 and marked available, so code
     * that reads the Wi-Fi network info sees it come and go.
     */
    static void wifi(Context context, boolean connected) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /**
     * True when at least one Analytics log line carries the label, as counted by analyticsCount.
     */
    static boolean analyticsLogged(String label) {
        return analyticsCount(label) > 0;
    }

    /**
     * Counts log lines under the Analytics tag whose message contains a space followed by the
     * label; because of the leading space, a label such as complete is not counted in a message
     * holding only meditation_complete. Gives zero when no line matches or nothing was logged
     * under that tag.
     */
    static int analyticsCount(String label) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics"))
            if (item.msg.contains(" " + label))
                count++;
        return count;
    }

    /** Plays the audio screen's meditation, downloading it first, until past 80%. */
    static AudioFragment playPastEightyPercent(Activity audio) {
        AudioFragment player = (AudioFragment) top(audio);
        TextView time = (TextView) player.getView().findViewById(R.id.time_text);
        ImageButton play = (ImageButton) player.getView().findViewById(R.id.play_button);
        // Playing is taken as started once the time text ends in Mins and the play button shows
        // the pause drawable; only then is progress polled.
        waitFor(() -> time.getText().toString().endsWith("Mins") && shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.pause);
        // Waits for the progress ring to pass 0.8; callers then check effects recorded past that
        // point, such as the completion count.
        waitFor(() -> ((au.org.braverel.controllers.CircleProgressBarView) player.getView().findViewById(R.id.circle_progress_bar)).getPlayerProgress() > 0.8f);
        return player;
    }

    /**
     * Walks one timeline session end to end: open the meditation, start it, set two before-mood
     * sliders, play the downloaded audio past 80 percent, pause and resume, close, set the
     * after-mood slider, then relaunch and check the totals and the history row.
     */
    @Test
    public void aMeditationSessionDownloadsAndPlaysTheAudioThenPostsTheMoods() {
        Activity home = signedInParent();
        TimelineActivity timeline = openTimeline(home);
        ListView list = (ListView) pageView(timeline, 0).findViewById(R.id.trimester_list);
        // The timeline's content must hold its one meditation before row 1 is clicked.
        waitFor(() -> content(list).getCount() == 1);
        row(list, 1).findViewById(R.id.meditation_layout).performClick();
        Activity detail = next();
        detail.findViewById(R.id.startSessionButton).performClick();
        // Starting the session closes the detail screen rather than leaving it under the question
        // screen.
        assertTrue(detail.isFinishing());
        QuestionActivity before = recreate(next());
        // Before-mood answers: 20 on the first slider and 80 on the second.
        slider(before, R.id.firstSlider).setProgress(20);
        slider(before, R.id.secondSlider).setProgress(80);
        before.findViewById(R.id.submit_button).performClick();
        AudioActivity audio = next();
        assertEquals("Arriving", text(top(audio).getView(), R.id.title_text));

        AudioFragment player = playPastEightyPercent(audio);
        // The audio file is expected under the app's files directory at audio/1 once playing has
        // begun.
        assertTrue(new File(audio.getFilesDir(), "audio/1").exists());
        NotificationManager notifications = (NotificationManager) audio.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification posted under id 20 while playing carries the meditation title.
        Notification playing = shadowOf(notifications).getNotification(20);
        assertEquals("Arriving", shadowOf(playing).getContentTitle().toString());

        ImageButton play = (ImageButton) player.getView().findViewById(R.id.play_button);
        // Each tap on the play button toggles it: pausing swaps the drawable to play, and a second
        // tap swaps it back to pause.
        play.performClick();
        waitFor(() -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.play);
        play.performClick();
        waitFor(() -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.pause);

        player.getView().findViewById(R.id.close_button).performClick();
        QuestionActivity after = next();
        // The after-mood screen is only used once the first slider's ghost_circle is visible.
        waitFor(() -> top(after).getView().findViewById(R.id.firstSlider).findViewById(R.id.ghost_circle).getVisibility() == View.VISIBLE);
        // After-mood answer of 90 on the first slider; submitting finishes the screen.
        slider(after, R.id.firstSlider).setProgress(90);
        after.findViewById(R.id.submit_button).performClick();
        assertTrue(after.isFinishing());
        settle();

        // A fresh launch must read the totals back: one completed session and 5 minutes, and the
        // history list holds the one Arriving entry with icon_stormy_blue in its first feeling
        // slot.
        Activity main = launch();
        waitFor(() -> "1".equals(((TextView) on(main, R.id.medsCompleteTextField)).getText().toString()));
        assertEquals("5", ((TextView) on(main, R.id.medMinutesTextField)).getText().toString());
        openSection(main, MainActivity.HISTORY_INDEX);
        ListView history = on(main, R.id.topics_list);
        waitFor(() -> content(history).getCount() == 1);
        assertEquals("Arriving", text(row(history, 1), R.id.meditation_title_text));
        assertEquals(R.drawable.icon_stormy_blue, shadowOf(((android.widget.ImageView) row(history, 1).findViewById(R.id.feeling_image_1)).getDrawable()).getCreatedFromResId());
    }

    /**
     * Runs a topic session whose download is first held back for want of Wi-Fi and checks that the
     * completion is logged once and counted. It then opens the same list row with the audio
     * service unbindable and checks that this second visit adds nothing to the totals.
     */
    @Test
    public void aSessionFromATopicCountsMinutesAndCompletionsAndPostsHistory() {
        Activity home = signedInParent();
        tap(home, R.id.homeTopicsButton);
        Activity topics = next();
        ListView list = (ListView) top(topics).getView().findViewById(R.id.topics_list);
        // Three topics must load before the first is opened.
        waitFor(() -> list.getAdapter().getCount() == 3);
        list.performItemClick(row(list, 0), 0, 0);
        Activity topic = next();
        ListView meditations = (ListView) top(topic).getView().findViewById(R.id.topics_list);
        waitFor(() -> content(meditations).getCount() == 2);
        // The download is held for Wi-Fi while the audio screen opens; playing starts when it ends.
        wifi(topic, false);
        DownloadService.BeginDownload(topic, (Meditation) content(meditations).getItem(1));
        // waitFor is given a condition that is already true, so any effect here comes only from
        // what waitFor does before its first check.
        waitFor(() -> true);
        meditations.performItemClick(row(meditations, 2), 2, 2);
        AudioActivity audio = next();
        assertEquals("Breathing Space", text(top(audio).getView(), R.id.title_text));
        // Restoring Wi-Fi lets the held download go ahead; playPastEightyPercent then waits for
        // playing to start.
        wifi(topic, true);
        AudioFragment player = playPastEightyPercent(audio);
        // Advancing the main looper by 200 ms lets anything posted after the 80 percent point run
        // before the count is read; exactly one meditation_complete line is expected, so crossing
        // the mark must not log it twice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, analyticsCount("meditation_complete"));
        player.getView().findViewById(R.id.close_button).performClick();
        assertTrue(audio.isFinishing());
        // Closing the player also adds the 1_complete line.
        assertTrue(analyticsLogged("1_complete"));

        // Closed before the player is reached, the screen just closes.
        shadowOf(topic.getApplication()).declareComponentUnbindable(new ComponentName(topic, AudioService.class));
        meditations.performItemClick(row(meditations, 2), 2, 2);
        AudioActivity unbound = next();
        unbound.findViewById(R.id.close_button).performClick();
        assertTrue(unbound.isFinishing());
        // The minutes stored under mins in StorePrefs stay at 3 after the unbound visit, so that
        // visit adds no minutes.
        assertEquals(3, audio.getSharedPreferences("StorePrefs", Context.MODE_PRIVATE).getInt("mins", 0));
        settle();

        // Relaunched, the app shows one completion and 3 minutes, matching the single played
        // session.
        Activity main = launch();
        waitFor(() -> "1".equals(((TextView) on(main, R.id.medsCompleteTextField)).getText().toString()));
        assertEquals("3", ((TextView) on(main, R.id.medMinutesTextField)).getText().toString());
    }

    /**
     * Schedules a reminder through the scheduler screen and checks how the meditation picker copes
     * with an unreachable server and with being reopened. It then fires the alarm, checks the
     * posted notification, and checks that nothing is posted once notifications are turned off.
     */
    @Test
    public void remindersAreScheduledListedAndPostedWhenTheAlarmGoesOff() throws Exception {
        Activity main = signedInParent();
        openSection(main, MainActivity.REMINDERS_INDEX);
        assertEquals(View.VISIBLE, on(main, R.id.emptyNotifications).getVisibility());
        tap(main, R.id.add);
        // Pressing done with no meditation chosen shows an alert instead of saving.
        assertTrue(top(main) instanceof NotifcationScheduler);
        tap(main, R.id.notificationDoneButton);
        assertEquals("Please select a meditation for the alerts", alert());
        dismissAlert();

        // With none stored and the server down, the picker stays closed after one request.
        Meditation.deleteAll(Meditation.class);
        // Clearing every stored Meditation makes the picker ask the server, and unavailable makes
        // that request fail; the flag is reset right after so later steps reach the server.
        StubServer.unavailable = true;
        tap(main, R.id.notificationTypeButton);
        settle();
        assertEquals(View.INVISIBLE, on(main, R.id.pickerHolder).getVisibility());
        StubServer.unavailable = false;

        tap(main, R.id.notificationTypeButton);
        waitFor(() -> on(main, R.id.pickerHolder).getVisibility() == View.VISIBLE);
        // Scrolled to the third, closed, then opened and closed again: the one shown is the one chosen.
        NumberPicker picker = on(main, R.id.numberPicker);
        // setValueInternal is NumberPicker's private setter; passing true as its second argument
        // notifies the value-change listener as a user scroll would, which a plain setValue does
        // not.
        ReflectionHelpers.callInstanceMethod(picker, "setValueInternal", ClassParameter.from(int.class, 2), ClassParameter.from(boolean.class, true));
        tap(main, R.id.selectTypeButton);
        assertEquals(picker.getDisplayedValues()[2], ((TextView) on(main, R.id.notificationTypeEditText)).getText().toString());
        tap(main, R.id.notificationTypeButton);
        tap(main, R.id.selectTypeButton);
        assertEquals(picker.getDisplayedValues()[picker.getValue()], ((TextView) on(main, R.id.notificationTypeEditText)).getText().toString());
        assertEquals("Arriving", ((TextView) on(main, R.id.notificationTypeEditText)).getText().toString());
        Calendar when = Calendar.getInstance();
        // The reminder date is two days ahead of now, which keeps the alarm in the future; when
        // keeps the current time of day until it is overwritten below.
        when.add(Calendar.DAY_OF_MONTH, 2);
        tap(main, R.id.notificationDateButton);
        pickDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        tap(main, R.id.notificationTimeButton);
        TimePickerDialog clock = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 18:30 on the clock is shown in the edit field as 6:30PM, a 12-hour time with no space
        // before the marker.
        clock.updateTime(18, 30);
        clock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("6:30PM", ((TextView) on(main, R.id.notificationTimeEditText)).getText().toString());
        tap(main, R.id.notificationDoneButton);
        // Saving returns to the reminder list fragment.
        waitFor(() -> top(main) instanceof NotificationManagerFragment);

        ListView reminders = on(main, R.id.notifcationList);
        assertEquals(1, reminders.getAdapter().getCount());
        View reminder = row(reminders, 0);
        assertEquals("Arriving", ((TextView) reminder.findViewById(android.R.id.text1)).getText().toString());
        // The list row uses a different layout from the edit field: a zero-padded hour with a
        // space before PM, then the day, month and four-digit year taken from when, with day and
        // month each zero-padded to two digits.
        String date = String.format("06:30 PM %1$td/%1$tm/%1$tY", when);
        assertEquals(date, ((TextView) reminder.findViewById(android.R.id.text2)).getText().toString());

        // fireNextAlarm hands back the scheduled alarm, whose trigger time is checked against
        // when.
        ShadowAlarmManager.ScheduledAlarm alarm = fireNextAlarm();
        when.set(Calendar.HOUR_OF_DAY, 18);
        when.set(Calendar.MINUTE, 30);
        // when still carries the seconds and milliseconds from Calendar.getInstance, so both sides
        // are divided by 60000 to compare whole minutes; 18:30:42.5 and 18:30:00.0 give the same
        // minute count.
        assertEquals(when.getTimeInMillis() / 60000, alarm.triggerAtTime / 60000);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(notifications).size() == 1);
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        // The posted notification is titled braverel and names the reminder's meditation in its
        // text.
        assertEquals("braverel", shadowOf(posted).getContentTitle().toString());
        assertEquals("Reminder to complete Arriving now?", shadowOf(posted).getContentText().toString());

        // Clears the first notification, turns notifications off in UserPreferences and sends the
        // alarm's PendingIntent again; the count must stay at 0, so the preference is expected to
        // be read when the alarm arrives.
        notifications.cancelAll();
        UserPreferences.getInstance().setNotificationsUserPreferences(main, false);
        alarm.operation.send();
        waitFor(() -> true);
        assertEquals(0, shadowOf(notifications).size());
    }

    /**
     * Drives the downloads section: download and delete one meditation, hold a second for Wi-Fi
     * under the default Wi-Fi-only setting, then turn that setting off and clear all downloads.
     */
    @Test
    public void downloadManagerDownloadsDeletesClearsAndHoldsDownloadsForWifi() throws Exception {
        Activity main = signedInParent();
        openSection(main, MainActivity.DOWNLOAD_INDEX);
        ListView list = on(main, R.id.download_list);
        // Row 0 holds the count, the Wi-Fi-only switch and the clear button, so content item n is
        // shown in row n + 1; row 1 is item 0, the Arriving meditation at 16 KB, and the count
        // starts at 0.
        waitFor(() -> content(list).getCount() == 6);
        Meditation first = (Meditation) content(list).getItem(0);
        assertEquals("Arriving", first.getTitle());
        assertEquals("16 KB", text(row(list, 1), R.id.size_text));
        assertEquals("0", text(row(list, 0), R.id.med_count));
        File arriving = first.getFile().getLocalFile(main);

        // Tapping a row that is not downloaded starts its download; the count then goes to 1 and
        // the row's image changes to icon_delete.
        list.performItemClick(row(list, 1), 1, 1);
        waitFor(arriving::exists);
        waitFor(() -> "1".equals(text(row(list, 0), R.id.med_count)));
        assertEquals(R.drawable.icon_delete, shadowOf(((android.widget.ImageView) row(list, 1).findViewById(R.id.downloading_image)).getDrawable()).getCreatedFromResId());

        // Tapping a downloaded row asks, by title, whether to delete it; confirming removes the
        // file at once.
        list.performItemClick(row(list, 1), 1, 1);
        AlertDialog delete = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to delete Arriving?", shadowOf(delete).getMessage().toString());
        confirmAlert();
        assertFalse(arriving.exists());

        Switch wifiOnly = (Switch) row(list, 0).findViewById(R.id.wifi_only_switch);
        // Wi-Fi-only is on by default.
        assertTrue(wifiOnly.isChecked());
        wifi(main, false);
        list.performItemClick(row(list, 2), 2, 2);
        File bodyScan = ((Meditation) content(list).getItem(1)).getFile().getLocalFile(main);
        // The real-time sleep and the already-true waitFor give the download a chance to run; with
        // Wi-Fi down the file must still be absent and the row must show icon_downloading.
        Thread.sleep(500);
        waitFor(() -> true);
        assertFalse(bodyScan.exists());
        assertEquals(R.drawable.icon_downloading, shadowOf(((android.widget.ImageView) row(list, 2).findViewById(R.id.downloading_image)).getDrawable()).getCreatedFromResId());
        wifi(main, true);
        // Restoring Wi-Fi releases the held download.
        waitFor(bodyScan::exists);

        // The button beside the switch turns Wi-Fi-only off in UserPreferences.
        row(list, 0).findViewById(R.id.wifi_only_button).performClick();
        assertFalse(UserPreferences.getInstance().shouldDownloadInWifiModeOnly(main));
        // Clearing, once confirmed, deletes the downloaded file.
        row(list, 0).findViewById(R.id.clear_meditations_button).performClick();
        confirmAlert();
        assertFalse(bodyScan.exists());
    }

    /**
     * Opens the share section twice. otherShareButton starts a chooser wrapping a share intent
     * whose text holds the store listing address for the app's package. facebookShareButton shows
     * an alert whose title ends in " for android" and logs facebook_share.
     */
    @Test
    public void sharingTheAppOffersFacebookAndOtherApps() {
        Activity main = signedInParent();
        openSection(main, MainActivity.SHARE_INDEX);
        ShadowDialog.getLatestDialog().findViewById(R.id.otherShareButton).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=au.org.braverel"));

        openSection(main, MainActivity.SHARE_INDEX);
        ShadowDialog.getLatestDialog().findViewById(R.id.facebookShareButton).performClick();
        AlertDialog shared = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(shared).getTitle().toString().endsWith(" for android"));
        assertTrue(analyticsLogged("facebook_share"));
    }
}
