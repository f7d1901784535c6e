/*
 * Shows one meditation's detail screen: Launch packs a Stage and a Meditation as parcelable
 * extras, and onCreate unpacks them into a MeditationDetailFragment unless one already exists
 * under its tag. The action bar offers up navigation, a share dialog built in onCreate, and a
 * reminder scheduler fragment stacked over the detail. scheduleLocalNotificationForDate saves a
 * reminder and sets its alarm.
 */
package au.org.braverel.activities;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import au.org.braverel.R;
import au.org.braverel.broadcastReceivers.NotificationReceiver;
import au.org.braverel.fragments.MeditationDetailFragment;
import au.org.braverel.fragments.NotifcationScheduler;
import au.org.braverel.model.Meditation;
import au.org.braverel.model.SMNotification;
import au.org.braverel.model.Stage;
import au.org.braverel.tools.FacebookAuth;
import au.org.braverel.tools.FontManager;
import au.org.braverel.tools.StoredIDCounter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MeditationDetailActivity extends BaseActivity {

	MeditationDetailFragment fragment;
	Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topics);

		// Looks up by tag first so recreation reuses the restored fragment instead of adding a
		// second one.
		fragment = (MeditationDetailFragment) getSupportFragmentManager()
				.findFragmentByTag(MeditationDetailFragment.TAG);

		if (fragment == null) {
			// Extras come from Launch under the Stage.TAG and Meditation.TAG keys.
			Stage stage = getIntent().getParcelableExtra(Stage.TAG);
			Meditation meditation = getIntent().getParcelableExtra(
					Meditation.TAG);

			fragment = MeditationDetailFragment.getInstance(stage, meditation);

			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.content_frame, fragment,
							MeditationDetailFragment.TAG).commit();
		}
		
		// Share dialog built on each creation; the Facebook button dismisses it before sharing,
		// while the other button opens the chooser without dismissing it.
		dialog = new Dialog(MeditationDetailActivity.this);
		dialog.setContentView(R.layout.share_dialog);
		dialog.setTitle("Share");

		Button facebook = (Button) dialog.findViewById(R.id.facebookShareButton);
		Button other = (Button) dialog.findViewById(R.id.otherShareButton);

		facebook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				FacebookAuth.getInstance().shareAppFromActivity(MeditationDetailActivity.this);
			}
		});

		other.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent shareIntent = new Intent();
				shareIntent.setAction(android.content.Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Mind the Bump for Android");
				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Mindfulness Meditation for new and expecting parents - Mind the Bump App");

				startActivity(Intent.createChooser(shareIntent, "Share using"));
			}
		});
		

		FontManager.overrideFonts(findViewById(android.R.id.content));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Counts as handled unless the item falls through to the base class, whose result is
		// returned instead.
		boolean handled = true;

		switch (item.getItemId()) {

		case android.R.id.home:
			// Up returns to the parent activity within the same task.
			NavUtils.navigateUpFromSameTask(this);
			break;

		case R.id.share_menu_item:
			shareApplication();
			break;
			
		case R.id.notif_menu_item:
			showscheduler();
			break;

		default:
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	public void addFragmentToBackstack(Fragment frag) {
		// Stacks frag over the detail with fades and records it on the back stack, so Back or
		// popBackStack removes it.
		getSupportFragmentManager()
				.beginTransaction()
				.setCustomAnimations(android.R.anim.fade_in,
						android.R.anim.fade_out, android.R.anim.fade_in,
						android.R.anim.fade_out)
				.add(R.id.content_frame, frag).addToBackStack(null).commit();
	}

	public void popBackStack() {
		FragmentManager fm = getSupportFragmentManager();
		fm.popBackStack();
	}

	public void showscheduler() {
		Fragment frag = new NotifcationScheduler();
		addFragmentToBackstack(frag);
	}

	/**
	 * Saves a reminder record whose stored unique id doubles as the PendingIntent request code,
	 * then sets a wall-clock wake-up alarm at time delivering the message and meditation id to
	 * NotificationReceiver; distinct ids keep separate alarms.
	 */
	public void scheduleLocalNotificationForDate(Date time, Meditation session) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(time);

		SMNotification note = new SMNotification();
		note.setTitle(session.getTitle());
		note.setMessage("Reminder to complete " + session.getTitle() + " now?");
		StoredIDCounter stoId = new StoredIDCounter(getBaseContext());
		note.setNotificationID(stoId.getUniqueID());
		DateFormat df = new SimpleDateFormat("hh:mm a dd/MM/yyyy");
		String notifTime = df.format(time);
		note.setDate(notifTime);
		note.saveRecord();

		Intent intent = new Intent(this, NotificationReceiver.class);
		intent.putExtra("messageKey", note.getMessage());
		intent.putExtra("sessionKey", session.getMeditationId());
		PendingIntent sender = PendingIntent.getBroadcast(this,
				note.getNotificationID(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmManager
				.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.audio, menu);
		return true;
	}

	public static void Launch(Context context, Stage stage,
			Meditation meditation) {
		// Starts this activity with both objects as parcelable extras, which onCreate reads back
		// under the same TAG keys.
		Intent intent = new Intent(context, MeditationDetailActivity.class);

		intent.putExtra(Stage.TAG, stage);
		intent.putExtra(Meditation.TAG, meditation);

		context.startActivity(intent);
	}
	
	public void shareApplication(){
		dialog.show();
	}

}
