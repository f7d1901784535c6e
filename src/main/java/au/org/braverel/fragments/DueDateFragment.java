/*
 * Asks the user for their baby's due date and posts it, with their minder id and minder type, to
 * the "accounts/profile" endpoint. onCreate sets up an API date format (yyyy-MM-dd) and a display
 * format, and sets dob to the current time. The picker dialog overwrites dob and the on-screen
 * label. OK posts the date when a current user exists and otherwise goes home; Skip clears the due
 * date and posts without it. A successful response replaces the stored current user and navigates
 * home; a failure shows an error dialog.
 */
package au.org.braverel.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DueDateFragment extends Fragment
{
    /**
     * dfIn formats and parses dates in the form sent to the server; dfOut formats them for display
     * as day, abbreviated month name and four-digit year.
     */
    private DateFormat dfIn;
    private DateFormat dfOut;
    private ImageButton dobButton;
    private TextView dueDateTextField;
    private TextView dobField;
    private String dobString;
    private Button okButton;
    private Button skipButton;
    private Date dob;

    /**
     * Expose the chosen date and the display format; dob is null after Skip.
     */
    public Date getDob() {
        return dob;
    }

    public DateFormat getDfOut() {
        return dfOut;
    }

    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        dfIn = new SimpleDateFormat("yyyy-MM-dd");
        dfOut = new SimpleDateFormat("dd MMM yyyy");

        // Defaults to now, so pressing OK without opening the picker posts today's date.
        dob = new Date();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		// Inflate the layout for this fragment
		View layout = inflater.inflate(R.layout.due_date, container, false);
	
		initialiseViews(layout, inflater, container);
		FontManager.overrideFonts(layout);

        // Hide the action bar on this page
        ((ActionBarActivity)getActivity()).getSupportActionBar().hide();

		return layout;
	}

	private void initialiseViews(View layout, LayoutInflater inflater, ViewGroup container)
	{
        dobButton = (ImageButton) layout.findViewById(R.id.dueDateButton);
        dobButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickedDOBField(view);
            }
        });

        skipButton = (Button) layout.findViewById(R.id.dueDateSkipButton);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skipPressed();
            }
        });

        okButton = (Button) layout.findViewById(R.id.dueDateOkButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                okPressed();
            }
        });

        dobField = (TextView) layout.findViewById(R.id.dueDateTextField);
        // Html.fromHtml renders the heading and line break inside the TextView.
        String dobFieldString = "<h1> Congratulations </h1> <br/>Let us know your baby's due date so we can suggest the most appropriate meditations for your stage.";
        dobField.setText(Html.fromHtml(dobFieldString));

        dueDateTextField = (TextView) layout.findViewById(R.id.dueDateButtonText);
	}

    private void okPressed()
    {
        UserPreferences appData = UserPreferences.getInstance();

        // postUserType reads the current user without a null check, so it is only called once a
        // user is known to exist.
        if(appData.getCurrentUser(getActivity()) != null){
            postUserType();
        }else
            done();
    }

    private void skipPressed()
    {
        // With no current user nothing is posted and the app goes straight home, as with OK.
        if(UserPreferences.getInstance().getCurrentUser(getActivity()) == null){
            done();
            return;
        }
        // Clears the due date on the stored user object, and the null dob makes postUserType send
        // no DueDate field.
        UserPreferences.getInstance().getCurrentUser(getActivity()).setDueDate(null);
        dob = null;
        postUserType();
    }

    private void done()
    {
        ((MainActivity) getActivity()).gotoHome();
    }

    private void clickedDOBField(View v)
    {
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        // Launch Date Picker Dialog
        DatePickerDialog picker = new DatePickerDialog(getActivity(),new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // Rebuilds a yyyy-MM-dd string from the picker's values. The month is zero-based,
                // so it is incremented, and both fields are zero-padded: month 2 and day 5 give
                // "-03-05".
                String tempDobString = year + "-" + ((month+1) < 10 ? "0" : "") + (month+1)  + "-" + (day < 10 ? "0" : "") + day;
                try {
                    // If parsing fails, dob keeps its previous value, and that value is what gets
                    // displayed and posted.
                    Date t = dfIn.parse(tempDobString);
                    dob = t;
                } catch (ParseException e)
                {
                    e.printStackTrace();
                }
                String newDate = dfOut.format(dob);
                dobString = newDate;
                dueDateTextField.setText(newDate);
            }
        }, mYear, mMonth, mDay);

        // Only dates from now up to 23,652,000,000 ms later (273.75 days) can be picked.
        picker.getDatePicker().setMinDate(c.getTimeInMillis());
        picker.getDatePicker().setMaxDate(c.getTimeInMillis() + 23652000000L);
        picker.show();
    }

    private void postUserType()
    {
        ArrayList<NameValuePair> data = new ArrayList<>();

        User user = UserPreferences.getInstance().getCurrentUser(getActivity());

        // Both ids are sent as decimal strings in form-encoded name-value pairs.
        data.add(new BasicNameValuePair("MinderId", Integer.toString(user.getMinderID())));
        int minderType = user.getUserType();
        data.add(new BasicNameValuePair("MinderType", Integer.toString(minderType)));

        try{
            // Formatting a null dob (after Skip) throws; the exception is caught, so the request
            // goes out without a DueDate pair.
            data.add(new BasicNameValuePair("DueDate", dfIn.format(dob)));
        }catch (Exception e){
            e.printStackTrace();
        }


        APIConnector<UpdateUser> registerAPIConnector = new APIConnector<>("accounts/profile", APIConnector.HTTP_POST, new UpdateUser());
        registerAPIConnector.setPostData(data);

        registerAPIConnector.executeForResultAsync(new APIConnector.ConnectorResultListener<UpdateUser>()
        {
            @Override
            public void OnPostExecute(UpdateUser result, String errorMessage)
            {
                // An error message takes precedence; a null result without an error is reported as
                // a separate "No result returned" case.
                if (errorMessage == null)
                {
                    if (result != null)
                    {
                        Toast toast = Toast.makeText(getActivity(), "Registration successful", Toast.LENGTH_LONG);
                        toast.show();

                        // The user built from the server response replaces the stored current user
                        // before navigating home.
                        User tempUser = result.getUserFromData();
                        UserPreferences.getInstance().setCurrentUser(getActivity(), tempUser);

                        ((MainActivity)getActivity()).gotoHome();
                    }
                    else
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Error");
                        builder.setMessage("Unable to register account : No result returned");
                        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        builder.show();
                    }
                }
                else
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Error");
                    builder.setMessage("Unable to register account : " + errorMessage);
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
