/*
 * Hosts the app's main screen: a navigation drawer whose ten rows map by position to the *_INDEX
 * constants, and a content frame whose fragment gotoFragment swaps. Drawer taps, gotoHome and the
 * login callback all route through gotoFragment. It clears the back stack, picks a fragment (the
 * landing page when no user is stored, else home), sends an analytics event for labelled sections
 * and replaces the frame. addFragmentToBackstack instead stacks a fragment on top, and
 * currentFragment tracks the last fragment shown so activity results reach it. The activity also
 * builds a reusable share dialog and schedules reminder alarms through AlarmManager.
 */
package au.org.braverel.activities;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import au.org.braverel.App;
import au.org.braverel.R;
import au.org.braverel.adapters.MenuAdapater;
import au.org.braverel.beans.MenuItem;
import au.org.braverel.broadcastReceivers.NotificationReceiver;
import au.org.braverel.fragments.AboutListFragment;
import au.org.braverel.fragments.ContactsFragment;
import au.org.braverel.fragments.DownloadManagerFragment;
import au.org.braverel.fragments.FAQsFragment;
import au.org.braverel.fragments.HistoryFragment;
import au.org.braverel.fragments.HomeFragment;
import au.org.braverel.fragments.LandingPageFragment;
import au.org.braverel.fragments.NotifcationScheduler;
import au.org.braverel.fragments.NotificationManagerFragment;
import au.org.braverel.fragments.OverviewFragment;
import au.org.braverel.fragments.SettingsFragment;
import au.org.braverel.fragments.SignUpFragment;
import au.org.braverel.model.APIEntities.UpdateUser;
import au.org.braverel.model.FacebookUser;
import au.org.braverel.model.Meditation;
import au.org.braverel.model.SMNotification;
import au.org.braverel.model.User;
import au.org.braverel.tools.APIConnector;
import au.org.braverel.tools.FacebookAuth;
import au.org.braverel.tools.FontManager;
import au.org.braverel.tools.StoredIDCounter;
import au.org.braverel.tools.UserPreferences;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own drawer click listener, so a clicked row's position is passed straight to
 * gotoFragment.
 */
public class MainActivity extends BaseActivity implements
		ListView.OnItemClickListener {

	/**
	 * Last fragment passed to gotoFragment or addFragmentToBackstack; only this one receives
	 * forwarded activity results, and it stays null until the first navigation.
	 */
	private Fragment currentFragment;

	/*
	 * Navigation Handling Stuff
	 */
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;

	/**
	 * Title reapplied whenever the drawer opens or closes; setTitle keeps it current, and onCreate
	 * refreshes it after the layout is set.
	 */
	private CharSequence mDrawerTitle = getTitle();
	private String[] sectionTitles;
	private MenuAdapater adapter;
	private List<MenuItem> menuItems;
	private Boolean isSharingPending = false;
	/**
	 * Share dialog built once by createSharingDialog and reused by shareApplication, so
	 * shareApplication must not run before onCreate has built it.
	 */
	Dialog dialog;

	@Override
	public void onActivityResult(int requestCode, int responseCode,
			Intent intent) {
		// Hands the result to the fragment last shown so it can handle requests started through
		// the activity; skipped when nothing has been shown yet.
		if (currentFragment != null) {
			currentFragment.onActivityResult(requestCode, responseCode, intent);
		}
		super.onActivityResult(requestCode, responseCode, intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			// Logs a Base64 SHA digest of each signing certificate of the named package under the
			// "KeyHash:" tag; a missing package or algorithm is only printed, so startup
			// continues.
			PackageInfo info = getPackageManager().getPackageInfo(
					"au.org.braverel", PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.v("KeyHash:",
						Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		setContentView(R.layout.activity_main);

		/*
		 * Navigation Handling Stuff
		 */

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		// Find the width of display, and
		// Set the ListView width to 80% of your screen size
		DisplayMetrics displaymetrics = new DisplayMetrics();
		// Drawer width is 80% of the display width in pixels, truncated: a 1080 px wide screen
		// gives an 864 px drawer.
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;
		mDrawerList.getLayoutParams().width = (int) (width * 0.8f);

		// Row order here must match the *_INDEX constants, because gotoFragment receives the
		// clicked row position directly; for example row 8 is the share entry and SHARE_INDEX is
		// 8.
		sectionTitles = new String[] { "Home", "About Mind the Bump",
				"Program Overview", "History", "FAQs", "Reminders",
				"Resources & Helpful Contacts", "Download Manager",
				"Share Mind the Bump", "Settings" };

		menuItems = new ArrayList<MenuItem>();
		for (String title : sectionTitles) {
			MenuItem item = new MenuItem(title);
			menuItems.add(item);
		}

		adapter = new MenuAdapater(getApplicationContext(), menuItems);
		mDrawerList.setAdapter(adapter);
		mDrawerList.setOnItemClickListener(this);

		// Enabling the home button lets mDrawerToggle use it to open and close the drawer.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		mDrawerLayout, /* DrawerLayout object */
		R.drawable.menuicon, /* nav drawer icon to replace 'Up' caret */
		R.string.empty, /* "open drawer" description */
		R.string.empty /* "close drawer" description */
		) {

			// Both callbacks reapply the stored title and call invalidateOptionsMenu so
			// onPrepareOptionsMenu runs again.
			public void onDrawerClosed(View view) {
				/** Setting the title for when drawer is closed */
				setTitle(mDrawerTitle);
				invalidateOptionsMenu();
			}

			public void onDrawerOpened(View drawerView) {
				/** Setting the title for when drawer is open */
				setTitle(mDrawerTitle);
				invalidateOptionsMenu();
			}
		};

		/** Setting the actionbarToggle to drawer layout */
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// Read after setContentView so the drawer callbacks start with the activity's current
		// title.
		mDrawerTitle = getTitle();

		// on first time display view for first nav item
		if (savedInstanceState == null) {
			// Only on a fresh start; after recreation the fragment manager restores the previous
			// content fragment, although currentFragment stays null.
			gotoFragment(HOME_INDEX);
		}

		// Built here so shareApplication can show it when the drawer's share row is tapped.
		createSharingDialog();

		FontManager.overrideFonts(findViewById(android.R.id.content));
		App application = (App) getApplication();
		application.getTracker(App.TrackerName.APP_TRACKER)
				.enableAdvertisingIdCollection(true);
	}

	/**
	 * Ignores every broadcast it receives.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};

	/**
	 * Wires the two share buttons once; each click logs an event under "ui_action" and
	 * "share_pressed" with its own label, then dismisses the dialog before sharing.
	 */
	private void createSharingDialog() {
		dialog = new Dialog(MainActivity.this);
		dialog.setContentView(R.layout.share_dialog);
		dialog.setTitle("Share");

		Button facebook = (Button) dialog.findViewById(R.id.facebookShareButton);
		Button other = (Button) dialog.findViewById(R.id.otherShareButton);

		facebook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendTrackerEvent("ui_action", "share_pressed",
						"facebook_share", null);
				dialog.dismiss();
				// Passes null; publishAppSharing ignores its argument and delegates to
				// FacebookAuth with this activity.
				publishAppSharing(null);

			}
		});

		other.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendTrackerEvent("ui_action", "share_pressed",
						"other_share", null);
				dialog.dismiss();
				// Plain-text send intent shown through a chooser so the user can pick any app that
				// accepts it.
				Intent shareIntent = new Intent();
				shareIntent.setAction(android.content.Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						"Mind the Bump for Android");
				shareIntent
						.putExtra(
								android.content.Intent.EXTRA_TEXT,
								"Mind the Bump is Mindfulness Meditation for new and expecting parents. \n\nDownload the free App at \nGoogle Play - https://play.google.com/store/apps/details?id=au.org.braverel \nApp Store - https://itunes.apple.com/au/app/app-name/idAPP_STORE_ID?ls=1&mt=8 \n\nOr visit parent-meditation.example ");

				startActivity(Intent.createChooser(shareIntent, "Share using"));
			}
		});

	}

	/**
	 * Sends one analytics event through EasyTracker; value may be null when the event carries no
	 * number.
	 */
	private void sendTrackerEvent(String category, String action, String label,
			Long value) {
		EasyTracker easyTracker = EasyTracker.getInstance(getBaseContext());
		easyTracker.send(MapBuilder.createEvent(category, action, label, value)
				.build());
	}

	private void publishAppSharing(Object session) {
		FacebookAuth.getInstance().shareAppFromActivity(this);

	}

	@Override
	public void setTitle(CharSequence title) {
		// Records the title so the drawer callbacks can restore it after opening or closing.
		mDrawerTitle = title;
		super.setTitle(title);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {

		// The action bar home/up action should open or close the drawer.
		// ActionBarDrawerToggle will take care of this.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		mDrawerLayout.isDrawerOpen(mDrawerList);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncs the drawer indicator with the drawer's open state once restored state has been
		// applied.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Lets the toggle refresh its indicator after a configuration change.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Returns to the home slot, which shows the landing or home fragment depending on whether a
	 * user is stored.
	 */
	public void gotoHome() {
		gotoFragment(HOME_INDEX);
	}

	/**
	 * Drawer row positions; each value equals the position of its title in sectionTitles.
	 */
	public static final int HOME_INDEX = 0;
	public static final int ABOUT_INDEX = 1;
	public static final int OVERVIEW_INDEX = 2;
	public static final int HISTORY_INDEX = 3;
	public static final int FAQ_INDEX = 4;
	public static final int REMINDERS_INDEX = 5;
	public static final int CONTACTS_INDEX = 6;
	public static final int DOWNLOAD_INDEX = 7;
	public static final int SHARE_INDEX = 8;
	public static final int SETTINGS_INDEX = 9;

	/**
	 * Empties the back stack, picks a fragment for the index, sends a "button_press" event when a
	 * label was set, and replaces the content frame. Unknown indices and SHARE_INDEX leave
	 * fragment null, so the frame stays unchanged; SHARE_INDEX only opens the share dialog.
	 */
	public void gotoFragment(int position) {
		clearBackStack();
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		String analyticsLabel = "";
		Fragment fragment = null;
		switch (position) {
		case HOME_INDEX:
			// With no stored user the drawer is locked closed and the landing page is shown; once
			// a user exists the drawer is unlocked and home is shown.
			UserPreferences user = UserPreferences.getInstance();
			if (user.getCurrentUser(getApplicationContext()) == null) {
				//Not logged in
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				fragment = new LandingPageFragment();
				// registers for on click events from inner fragment events 
				// allowing us to update the user from this class 
				((LandingPageFragment) fragment)
						.setApiConnectorListener(apiConnectorListener);
			} else {
				//Logged In
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				fragment = new HomeFragment();
			}

			break;
		case ABOUT_INDEX:
			analyticsLabel = "menu_about";
			fragment = new AboutListFragment();
			break;
		case OVERVIEW_INDEX:
			analyticsLabel = "menu_overview";
			fragment = new OverviewFragment();
			break;
		case HISTORY_INDEX:
			analyticsLabel = "menu_history";
			fragment = new HistoryFragment();
			break;
		case FAQ_INDEX:
			analyticsLabel = "menu_faq";
			fragment = new FAQsFragment();
			break;
		case REMINDERS_INDEX:
			fragment = new NotificationManagerFragment();
			break;
		case CONTACTS_INDEX:
			analyticsLabel = "menu_contacts";
			fragment = new ContactsFragment();
			break;
		case DOWNLOAD_INDEX:
			analyticsLabel = "menu_download";
			fragment = new DownloadManagerFragment();
			break;
		case SHARE_INDEX:
			shareApplication();
			break;
		case SETTINGS_INDEX:
			analyticsLabel = "menu_settings";
			fragment = new SettingsFragment();
			break;
		}

		// HOME_INDEX, REMINDERS_INDEX and SHARE_INDEX leave the label empty, so they send no
		// event.
		if (analyticsLabel.length() > 0) {
			easyTracker.send(MapBuilder.createEvent("ui_action",
					"button_press", analyticsLabel, null)
					.build());

		}

		if (fragment != null) {
			// commitAllowingStateLoss lets this run even after the activity state has been saved,
			// such as from the login callback, accepting that the change may be lost on restore.
			currentFragment = fragment;
			getSupportFragmentManager()
					.beginTransaction()
					.setCustomAnimations(android.R.anim.fade_in,
							android.R.anim.fade_out, android.R.anim.fade_in,
							android.R.anim.fade_out)
					.replace(R.id.content_frame, fragment)
					.commitAllowingStateLoss();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		gotoFragment(position);
		// Closes the drawer after every row, including the share row, which opens the dialog over
		// the current screen.
		mDrawerLayout.closeDrawers();
	}

	/**
	 * Adds frag on top of the current content instead of replacing it and records the transaction
	 * on the back stack, so Back or popBackStack removes it and reveals what was beneath;
	 * currentFragment now points to frag.
	 */
	public void addFragmentToBackstack(Fragment frag) {
		currentFragment = frag;
		getSupportFragmentManager()
				.beginTransaction()
				.setCustomAnimations(android.R.anim.fade_in,
						android.R.anim.fade_out, android.R.anim.fade_in,
						android.R.anim.fade_out)
				.add(R.id.content_frame, frag).addToBackStack(null).commit();
	}

	public void popBackStack() {
		FragmentManager fm = getSupportFragmentManager();
		// Pops one entry asynchronously; currentFragment is not changed back.
		fm.popBackStack();

	}

	/**
	 * Queues one pop per back stack entry, so fragments added via addFragmentToBackstack are
	 * removed before gotoFragment replaces the frame.
	 */
	private void clearBackStack() {
		FragmentManager fm = getSupportFragmentManager();
		for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
			fm.popBackStack();
		}
	}
	
	/**
	 * Pushes a sign-up fragment over the current content, then hands it the prefilled values after
	 * the transaction has been queued.
	 */
	public void launchSignUpWithFacebookValues(String firstName,String lastName, String userId, String email) {
		SignUpFragment frag = new SignUpFragment();
		
		addFragmentToBackstack(frag);
		frag.setValues(firstName, lastName, userId,email);

	}
	/**
	 * Prefills sign-up from the current Facebook user, whose user object is dereferenced without a
	 * check, so one must exist.
	 */
	public void launchSignUpWithFacebookValues() {
		FacebookUser facebookUser = FacebookAuth.getCurrentFacebookUser();
		User user = facebookUser.getUser();
		launchSignUpWithFacebookValues(user.getFirstName(), user.getLastName(), facebookUser.getFacebookId(), user.getEmail());
	}
	
	/**
	 * Saves a reminder record and sets a wake-up alarm at time that broadcasts the message and
	 * meditation id to NotificationReceiver. The stored counter's unique id is both the record's
	 * id and the PendingIntent request code, so each reminder gets its own alarm; a reused id
	 * would update the existing intent's extras through FLAG_UPDATE_CURRENT.
	 */
	public void scheduleLocalNotificationForDate(Date time, Meditation session) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(time);

		SMNotification note = new SMNotification();
		note.setTitle(session.getTitle());
		note.setMessage("Reminder to complete " + session.getTitle() + " now?");
		StoredIDCounter stoId = new StoredIDCounter(getBaseContext());
		note.setNotificationID(stoId.getUniqueID());
		// Stored date text is 12-hour time with an AM/PM marker followed by day/month/year, in the
		// device's default locale.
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
		// RTC_WAKEUP takes wall-clock milliseconds and wakes the device when that time passes.
		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);

	}

	/**
	 * Fetches meditations asynchronously, saves each returned one, and only after all saves stacks
	 * the notification scheduler fragment.
	 */
	private void loadMeditations() {

		APIConnector<Meditation> registerAPIConnector = new APIConnector<Meditation>(
				"meditations", APIConnector.HTTP_GET, new Meditation());
		registerAPIConnector
				.executeForResultAsync(new APIConnector.ConnectorListListener<Meditation>() {

					@Override
					public void OnPostExecute(ArrayList<Meditation> result,
							String errorMessage) {
						for (Meditation session : result) {
							session.saveRecord();
						}
						
						Fragment frag = new NotifcationScheduler();
						addFragmentToBackstack(frag);
					}

				});

	}
	
	public void shareApplication(){
		dialog.show();
	}

	/**
	 * Login callback handed to the landing page. A null errorMessage means the request worked: a
	 * result stores the user and returns home, which then shows the home screen with an unlocked
	 * drawer, while no result shows an alert. The error text "User was not found" starts sign-up
	 * with Facebook values; any other error is shown in an alert.
	 */
	private APIConnector.ConnectorResultListener<UpdateUser> apiConnectorListener = new APIConnector.ConnectorResultListener<UpdateUser>() {

		@Override
		public void OnPostExecute(UpdateUser result, String errorMessage) {

			if (MainActivity.this == null) {
				return;
			}

			// error message is null if there was no error
			if (errorMessage == null) {
				// There was no error 

				if (result != null) {
					// Login was successful
					Toast toast = Toast.makeText(MainActivity.this,
								"Login successful", Toast.LENGTH_LONG);
					toast.show();

					UserPreferences appData = UserPreferences.getInstance();
					User tempUser = result.getUserFromData();

					appData.setCurrentUser(MainActivity.this, tempUser);

					MainActivity.this.gotoHome();

				} else {

					// no error but no result either: show alert as normal

					AlertDialog.Builder builder = new AlertDialog.Builder(
							MainActivity.this);
					builder.setTitle("Error");
					builder.setMessage("Unable to Login account : No result returned");
					builder.setNegativeButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									dialog.cancel();
								}

							});
					builder.show();
				}

			} else {
				// If error message is "User was not found" start the Sign Up fragment with FB credentials
				if (errorMessage.equals("User was not found")) {
					MainActivity.this.launchSignUpWithFacebookValues();
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(
							MainActivity.this);
					builder.setTitle("Error");
					builder.setMessage("Unable to register account : "
							+ errorMessage);
					builder.setNegativeButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									dialog.cancel();
								}

							});
					builder.show();
				}
			}

		}
	};

}
