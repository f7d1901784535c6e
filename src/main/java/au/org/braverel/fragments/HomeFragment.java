/*
 * Shows the signed-in user's meditation totals on the home screen, and for some user types a
 * days-until-due count, with two buttons that log an analytics event and open the timeline or
 * topics screen. onCreateView inflates the layout, and initialiseViews binds the views, fills them
 * from the cached user through setTexts and then starts loadData. loadData fetches the profile
 * from the server asynchronously, stores it as the current user in UserPreferences and calls
 * setTexts again. The screen therefore shows cached values first and refreshed ones later.
 * onResume also reruns setTexts, so returning to the screen shows the latest stored user.
 */
package au.org.braverel.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import au.org.braverel.R;
import au.org.braverel.activities.TimelineActivity;
import au.org.braverel.activities.TopicsActivity;
import au.org.braverel.model.APIEntities.UpdateUser;
import au.org.braverel.model.User;
import au.org.braverel.tools.APIConnector;
import au.org.braverel.tools.FontManager;
import au.org.braverel.tools.UserPreferences;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class HomeFragment extends Fragment {
	
	 /**
	  * View references bound once in initialiseViews; setTexts relies on them being set, so it
	  * must not run before onCreateView.
	  */
	 TextView meditationMinsTextView;
	 TextView meditationsCompletedTextView;
	 TextView daysUntilTextView;
	 View daysUntilDue;
	 Button timetableButton;
	 Button topicsButton;
	 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View layout = inflater.inflate(
				R.layout.home_screen, container, false);
		initialiseViews(layout, inflater, container);
		FontManager.overrideFonts(layout);
		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();
	
		// The title is set on every resume rather than once, and the action bar is shown again
		// here because LandingPageFragment hides it in its onCreateView.
		getActivity().setTitle("Mind the Bump");
		setTexts();
        ((ActionBarActivity) getActivity()).getSupportActionBar().show();
	}

	private void initialiseViews(View layout, LayoutInflater inflater, ViewGroup container) {
		meditationMinsTextView = (TextView) layout.findViewById(R.id.medMinutesTextField);
		meditationsCompletedTextView = (TextView) layout.findViewById(R.id.medsCompleteTextField);
		daysUntilTextView = (TextView) layout.findViewById(R.id.daysUntilTextField);
		daysUntilDue = layout.findViewById(R.id.daysUntilDue);
        timetableButton = (Button) layout.findViewById(R.id.homeTimelineButton);
        topicsButton = (Button) layout.findViewById(R.id.homeTopicsButton);
        
        timetableButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				gotoTimeLine();
				
			}
        	
        });
        
        topicsButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				gotoTopics();
				
			}
        	
        });
        
        setTexts();
        
        // Runs after setTexts so the cached values appear at once, before the network reply
        // arrives.
        loadData();
	}
	
	 private void gotoTimeLine()
	    {
	    		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
				
				// Records the press as a ui_action/button_press event labelled home_timeline, then
				// opens TimelineActivity.
				easyTracker.send(MapBuilder
				     .createEvent("ui_action",     // Event category (required)
				                  "button_press",  // Event action (required)
				                  "home_timeline",   // Event label
				                  null)            // Event value
				     .build());
	    	Intent intent = new Intent(getActivity(), TimelineActivity.class);
			startActivity(intent);
	    }
	    
	    private void gotoTopics()
	    {
	    	EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
			
			easyTracker.send(MapBuilder
			     .createEvent("ui_action",     // Event category (required)
			                  "button_press",  // Event action (required)
			                  "home_topics",   // Event label
			                  null)            // Event value
			     .build());
	    	Intent intent = new Intent(getActivity(), TopicsActivity.class);
			startActivity(intent);
	    }
	 
	 private void setTexts() {
			UserPreferences appData = UserPreferences.getInstance();
			User currentUser = appData.getCurrentUser(getActivity());
			// With no stored user nothing is changed, and the views keep whatever text the layout
			// gave them.
			if (currentUser != null) {
				// Integer division: a stored value of 150 shows as 2, and anything under 60 shows
				// as 0.
				meditationMinsTextView.setText(String.valueOf(currentUser.getMedMinutes() / 60));
				meditationsCompletedTextView.setText(String.valueOf(currentUser.getMedsComplete()));
				int userType = currentUser.getUserType();
				// The due-date row is shown only for the Pregnant and Partner user types; every
				// other type hides it.
				if (userType == User.getIntForUserType(User.UserTypes.Pregnant) || userType == User.getIntForUserType(User.UserTypes.Partner) ){

					
					// Needs a positive day count and a due date that is not the literal text
					// "null"; for example, daysUntil 0 or a due date of "null" hides the row.
					if (currentUser.getDaysUntil() > 0 && !currentUser.getDueDate().equals("null")){
						daysUntilDue.setVisibility(View.VISIBLE);
						daysUntilTextView.setText(String.valueOf(currentUser.getDaysUntil()));
					} else {
						daysUntilDue.setVisibility(View.GONE);
					}
				} else {
					daysUntilDue.setVisibility(View.GONE);
				}
				
			}
		}
		
		private void loadData()
		{
	    	UserPreferences appData = UserPreferences.getInstance();
	    	User user =appData.getCurrentUser(getActivity());
	    	if (user != null)
	    	{
	    	APIConnector<UpdateUser> registerAPIConnector = new APIConnector<UpdateUser>("accounts/" + user.getMinderID() + "/profile", APIConnector.HTTP_GET, new UpdateUser());
	 		
			registerAPIConnector.executeForResultAsync(new APIConnector.ConnectorResultListener<UpdateUser>() {
				
				@Override
				public void OnPostExecute(UpdateUser result, String message) {
					// The request finishes asynchronously, so the fragment may no longer be
					// attached; getActivity() is null then and the reply is dropped, since both
					// the dialogs and the preferences need a context.
					if (getActivity() != null) {
						// A non-null message means the request failed; it is shown in an error
						// dialog and any result is ignored.
						if (message != null) {

							AlertDialog.Builder builder = new AlertDialog.Builder(
									getActivity());
							builder.setTitle("Error");
							builder.setMessage("Unable to fetch user data : "
									+ message);
							builder.setNegativeButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {

											dialog.cancel();
										}
									});
							builder.show();
						} else {
							if (result != null) {
								
								

								UserPreferences appData = UserPreferences.getInstance();
									// Saving before setTexts matters, because setTexts reads the
									// user back from UserPreferences rather than using result
									// directly.
									appData.setCurrentUser(getActivity(), result.getUserFromData());
									setTexts();
								

							} else {
								// We got no result at all !
								AlertDialog.Builder builder = new AlertDialog.Builder(
										getActivity());
								builder.setTitle("Error");
								builder.setMessage("Unable to fetch user data : No result returned");
								builder.setNegativeButton("OK",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog, int id) {
												dialog.cancel();
											}
										});
								builder.show();
							}
						}
					}

				}
			});
			
	    }
		}
}
