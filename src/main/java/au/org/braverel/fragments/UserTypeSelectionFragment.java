/*
 * Asks a new user to pick one of four user types, with the welcome text rendered from HTML and the
 * action bar hidden. Each button calls setUserType with its type. Pregnant and Partner continue to
 * DueDateFragment on MainActivity's back stack. Parent and Professional post the user's id and
 * type to accounts/profile; on success the server's user becomes the current user and the app goes
 * home, and errors appear in a dialog. The host must be a MainActivity, which is also used as an
 * ActionBarActivity.
 */
package au.org.braverel.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import au.org.braverel.R;
import au.org.braverel.activities.MainActivity;
import au.org.braverel.model.APIEntities.UpdateUser;
import au.org.braverel.model.User;
import au.org.braverel.tools.APIConnector;
import au.org.braverel.tools.FontManager;
import au.org.braverel.tools.UserPreferences;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserTypeSelectionFragment extends Fragment {
	
	private TextView welcomeTextView;	

	private ImageButton pregnantButton;
	private ImageButton parentButton;
	private ImageButton partnerButton;
	private ImageButton healthButton;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.user_type_selection, container, false);

        initialiseViews(root, inflater, container);

        FontManager.overrideFonts(root);

        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        // The action bar is hidden while this screen is shown.
        actionBar.hide();

        return root;
    }
	
	private void initialiseViews(View root, LayoutInflater inflater, ViewGroup container){

		welcomeTextView = (TextView) root.findViewById(R.id.userTypeTextField);
		// The string resource holds markup, which Html.fromHtml turns into styled text.
		welcomeTextView.setText(Html.fromHtml(getResources().getString(R.string.userTypeWelcome)));

		pregnantButton = (ImageButton)root.findViewById(R.id.userTypePregnantButton);
		parentButton = (ImageButton)root.findViewById(R.id.userTypeParentButton);
		partnerButton = (ImageButton)root.findViewById(R.id.userTypePartnerButton);
		healthButton = (ImageButton)root.findViewById(R.id.userTypeHealthButton);

		pregnantButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				setUserType(User.UserTypes.Pregnant);
			}
		});
		
		parentButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				setUserType(User.UserTypes.Parent);
			}
		});
		
		partnerButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				setUserType(User.UserTypes.Partner);
			}
		});
		
		healthButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The health button maps to the Professional type.
				setUserType(User.UserTypes.Professional);
			}
		});
	}
	
	/**
	 * Stores the chosen type on the current user if there is one. A failure to save is printed and
	 * ignored, so navigation still goes ahead. Pregnant and Partner go on to DueDateFragment.
	 * Parent and Professional post the type straight away, or go home when there is no user.
	 */
	private void setUserType(User.UserTypes type){
		
		if (UserPreferences.getInstance().getCurrentUser(this.getActivity()) != null){
			try {
				UserPreferences.getInstance().getCurrentUser(this.getActivity()).setUserType(type);
				
				try {
					UserPreferences.getInstance().getCurrentUser(this.getActivity()).saveRecord();
				}
				catch (Exception ex){
					ex.printStackTrace();
				}
			}
			catch (NullPointerException npe){
				npe.printStackTrace();
			}
		}
		
		if (type.equals(User.UserTypes.Pregnant) || type.equals(User.UserTypes.Partner)){
			
			final DueDateFragment fragment = new DueDateFragment();
			MainActivity mainActivity = (MainActivity) this.getActivity();
			mainActivity.addFragmentToBackstack(fragment);

            if (UserPreferences.getInstance().getCurrentUser(this.getActivity()) != null)
                UserPreferences.getInstance().getCurrentUser(this.getActivity()).setUserType(type);
		}
		else if (UserPreferences.getInstance().getCurrentUser(this.getActivity()) != null) {
	        postUserType();
		}
		else {
			((MainActivity) getActivity()).gotoHome();
		}
	}
	
	private void postUserType(){
    	ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
    	
    	User tempUser = UserPreferences.getInstance().getCurrentUser(this.getActivity());
    	data.add(new BasicNameValuePair("MinderId", Integer.toString(tempUser.getMinderID())));
    	// The type is read back from the user rather than from setUserType's argument, so the post
    	// sends what was stored on the user.
    	int type = tempUser.getUserType();
    	data.add(new BasicNameValuePair("MinderType", Integer.toString(type)));
    	// No due date is sent, because only the Pregnant and Partner paths continue to the
    	// due-date screen.
    	data.add(new BasicNameValuePair("DueDate", null));
		
		APIConnector<UpdateUser> registerAPIConnector = new APIConnector<UpdateUser>("accounts/profile", APIConnector.HTTP_POST, new UpdateUser());
		
		registerAPIConnector.setPostData(data);
		
		registerAPIConnector.executeForResultAsync(new APIConnector.ConnectorResultListener<UpdateUser>(){

			@Override
			public void OnPostExecute(UpdateUser result, String error) {
		    	
				// With no error and a result, registration succeeds; with no error but a null
				// result, a "No result returned" dialog appears; any error text is shown in a
				// dialog.
				if (error == null) {
					
					if (result != null) {
						Toast toast = Toast.makeText(getActivity(), "Registration successful", Toast.LENGTH_LONG);
						toast.show();

						User tempUser = result.getUserFromData();
						// The user built from the response replaces the stored current user before
						// the app goes home.
						UserPreferences.getInstance().setCurrentUser(getActivity(), tempUser);
						((MainActivity) getActivity()).gotoHome();
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						
						builder.setTitle("Error");
						builder.setMessage("Unable to register account : No result returned");
						// The only button closes the dialog and leaves the user on this screen to
						// choose again.
						builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								dialog.cancel();
							}
						});
						
						builder.show();
					}
				}
				// error
				else {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					
					builder.setTitle("Error");
					builder.setMessage("Unable to register account : " + error);
					builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							dialog.cancel();
						}
					});
					
					builder.show();
				}
			}
		});
	}
}
