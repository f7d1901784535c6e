/*
 * Settings screen with sign-out, change password, links to the privacy and terms pages, a
 * notifications switch and a due-date field. initialiseViews reads the current user from
 * UserPreferences to decide whether the due-date row is shown and to fill it. Picking a date in
 * setDueDate stores it in tempDate, shows it and calls save. save checks that the field is filled,
 * lays a spinner over the screen and posts the minder ID, user type and date to the profile
 * endpoint. On success the user in UserPreferences is replaced with the one the server returns.
 * onResume puts the app version in the title.
 */
package au.org.braverel.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import au.org.braverel.R;
import au.org.braverel.activities.BaseActivity;
import au.org.braverel.activities.ChangePasswordActivity;
import au.org.braverel.activities.MainActivity;
import au.org.braverel.model.APIEntities.UpdateUser;
import au.org.braverel.model.User;
import au.org.braverel.tools.APIConnector;
import au.org.braverel.tools.FacebookAuth;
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

public class SettingsFragment extends Fragment
{
    Button signOutButton;
    Button changePasswordButton;
    TextView termsTextView;
    TextView privacyTextView;

    Button gmcNotificationsButton;
    Switch gmcNotificationsSwitch;

    EditText dueDateEditText;
    Button dueDateButton;
    /**
     * The last date picked, set by setDueDate and read by save; it stays null until a date is
     * picked on this instance, even when the field already shows a stored date.
     */
    Date tempDate;
    View dueDateHolder;

    /**
     * Spinner overlay added by save; when the request ends it is hidden, not removed.
     */
    View progressView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View layout = inflater.inflate(R.layout.settings, container, false);

        initialiseViews(layout, inflater, container);

        FontManager.overrideFonts(layout);

        return layout;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        try {
            // Any exception, such as a failed package lookup, falls back to the plain title.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            getActivity().setTitle("Settings - Version: " + pInfo.versionName);
        } catch( Exception ex ) {
            getActivity().setTitle("Settings");
        }
    }

    private void initialiseViews(View layout, LayoutInflater inflater, ViewGroup container)
    {
        signOutButton = (Button) layout.findViewById(R.id.settingsSignOutButton);
        changePasswordButton = (Button) layout.findViewById(R.id.settingsChangeButton);

        gmcNotificationsButton  = (Button) layout.findViewById(R.id.notifications_button);
        gmcNotificationsSwitch = (Switch)layout.findViewById(R.id.notifications_switch);

        dueDateEditText = (EditText) layout.findViewById(R.id.settingsDueDateEditText);

        privacyTextView = (TextView) layout.findViewById(R.id.settingsPrivacy);
        termsTextView = (TextView) layout.findViewById(R.id.settingsTerms);

        dueDateHolder = layout.findViewById(R.id.dueDateHolder);

        dueDateEditText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setDueDate();
            }
        });

        User user = UserPreferences.getInstance().getCurrentUser(getActivity().getBaseContext());

        // The due-date row is shown only for user types 10 and 30; for every other type the field
        // is also disabled, so it cannot open the picker.
        if(user.getUserType() != 10 && user.getUserType() != 30){
            dueDateEditText.setEnabled(false);
            dueDateHolder.setVisibility(View.GONE);
        }else{
            dueDateEditText.setEnabled(true);
            dueDateHolder.setVisibility(View.VISIBLE);
        }

        signOutButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                signOut();
            }
        });

        changePasswordButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                changePassword();
            }
        });

        privacyTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( "http://www.wellbeing-program.example/privacy" ) );
                startActivity( browse );
            }
        });

        termsTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( "http://www.wellbeing-program.example/terms" ) );
                startActivity( browse );
            }
        });

        gmcNotificationsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The button flips the switch, which fires the switch's listener below just as a
                // direct tap would.
                gmcNotificationsSwitch.toggle();
            }
        });

        // The stored preference is applied before the listener is attached, so loading it does not
        // call EnableNotifications or DisableNotifications.
        gmcNotificationsSwitch.setChecked(UserPreferences.getInstance().getNotificationsUserPreferences(getActivity()));

        gmcNotificationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                BaseActivity activity = (BaseActivity)getActivity();

                if (isChecked)
                    activity.EnableNotifications();
                else
                    activity.DisableNotifications();
            }
        });

        String dueDate = UserPreferences.getInstance().getCurrentUser(getActivity().getBaseContext()).getDueDate();

        // Only type 10 fills the field, so a type 30 user sees the row with the field left as
        // inflated. The part before the first "T" is parsed as yyyy-MM-dd and shown as dd-MM-yyyy;
        // a null or unparseable value is caught and the field is left unchanged.
        if (UserPreferences.getInstance().getCurrentUser(getActivity().getBaseContext()).getUserType() == 10) {
            try {
                dueDate = dueDate.split("T")[0];

                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                Date date = df.parse(dueDate);

                df = new SimpleDateFormat("dd-MM-yyyy");
                dueDateEditText.setText(df.format(date));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Opens a date picker that starts at today and allows dates from today up to a fixed span
     * ahead; choosing a date saves at once, with no separate confirm step.
     */
    private void setDueDate() {

        // Get Current Date
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog picker = new DatePickerDialog(getActivity(),
        new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Builds yyyy-MM-dd by hand. The picker's month is zero-based, so 1 is added, and
            // single-digit months and days get a leading zero: monthOfYear 2 and dayOfMonth 5 give
            // "-03-05".
            String tempDobString = String.valueOf(year) + "-" + (monthOfYear+1 < 10 ? "0" : "") + String.valueOf(monthOfYear+1) + "-"
                    + (dayOfMonth < 10 ? "0" : "") + String.valueOf(dayOfMonth);

            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            DateFormat df2 = new SimpleDateFormat("dd-MM-yyyy");

            try {
                // Parsing to a Date lets the field show dd-MM-yyyy while tempDate keeps the value
                // that save sends.
                tempDate = df.parse(tempDobString);
                dueDateEditText.setText(df2.format(tempDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // save runs even if parsing failed, in which case tempDate keeps its earlier value.
            save();
            }
        }, mYear, mMonth, mDay);

        // Both limits are measured from the same instant, so past days cannot be picked.
        picker.getDatePicker().setMinDate(c.getTimeInMillis());
        // 273.75 days ahead
        picker.getDatePicker().setMaxDate(c.getTimeInMillis() + 23652000000L);

        picker.show();
    }

    private void signOut()
    {
        UserPreferences appData = UserPreferences.getInstance();
        // Clears the stored user and calls FacebookAuth.logout, then finishes this activity and
        // starts MainActivity fresh.
        appData.setCurrentUser(getActivity(), (User)null);

        FacebookAuth.logout();

        getActivity().finish();
        // startActivity still works after finish, because finish only schedules the activity to
        // close.
        startActivity(new Intent(getActivity(), MainActivity.class));
    }

    /**
     * Returns false and shows an error dialog when the field is empty; otherwise returns true
     * without a dialog.
     */
    private boolean validInputs() {
        boolean valid = true;

        if(dueDateEditText.getText().length() <= 0){
            valid = false;

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Error");
            builder.setMessage("Please select a due date");
            builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
        return valid;
    }

    private void save() {
        if (validInputs()) {
            ViewGroup rootFrameLayout = (ViewGroup) this.getActivity().getWindow().peekDecorView();
            progressView = LayoutInflater.from(this.getActivity()).inflate(R.layout.loading_spinner, null);
            rootFrameLayout.addView(progressView);

            ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
            User user = UserPreferences.getInstance().getCurrentUser(getActivity());

            // MinderId and MinderType come from the stored user; DueDate is formatted from
            // tempDate, not read from the text field.
            data.add(new BasicNameValuePair("MinderId",Integer.toString(user.getMinderID())));
            data.add(new BasicNameValuePair("MinderType",Integer.toString(user.getUserType())));


            try{
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                data.add(new BasicNameValuePair("DueDate",df.format(tempDate)));
            }catch(Exception ex){
                ex.printStackTrace();
                progressView.setVisibility(View.INVISIBLE);
                return;
            }

            APIConnector<UpdateUser> registerAPIConnector = new APIConnector<UpdateUser>("accounts/profile", APIConnector.HTTP_POST, new UpdateUser());

            registerAPIConnector.setPostData(data);
            registerAPIConnector.executeForResultAsync(new APIConnector.ConnectorResultListener<UpdateUser>() {
                @Override
                public void OnPostExecute(UpdateUser result, String errorMessage) {
                    // The spinner is hidden in every outcome before the result is handled.
                    progressView.setVisibility(View.INVISIBLE);
                    if (errorMessage == null) {
                        // A null result with no error message is treated as a failure.
                        if (result != null) {
                            Toast toast = Toast.makeText(getActivity(), "Change of due date successful", Toast.LENGTH_LONG);
                            toast.show();

                            // The user built from the server's reply replaces the stored one, so
                            // later getCurrentUser calls return the server's version.
                            UserPreferences.getInstance().setCurrentUser(getActivity(), result.getUserFromData());
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("Error");
                            builder.setMessage("Unable to change due date : No result returned");
                            builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                            builder.show();
                        }

                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Error");
                        builder.setMessage("Unable to change due date : " + errorMessage);
                        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                        builder.show();
                    }

                }
            });
        }
    }

    private void changePassword()
    {
        ChangePasswordActivity.Launch(getActivity());
    }
}
