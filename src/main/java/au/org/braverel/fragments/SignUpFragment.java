/*
 * Collects registration details, checks them in a fixed order, and posts them to auth/register
 * through an asynchronous APIConnector, with a window-wide spinner shown until the reply comes
 * back. Names, email and postcode are stored as the current user in UserPreferences before
 * validation runs; on success the user from the reply is saved, replaces that current user, and is
 * kept through StoredLogin before a user type selection fragment is pushed. setValues can prefill
 * the form from outside either before or after the views exist, since initialiseViews picks up
 * values buffered earlier. The date picker fills both the visible dd-MM-yyyy field and the
 * yyyy-MM-dd string sent to the server.
 */
package au.org.braverel.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import au.org.braverel.R;
import au.org.braverel.activities.MainActivity;
import au.org.braverel.model.APIEntities.Register;
import au.org.braverel.model.APIEntities.UpdateUser;
import au.org.braverel.model.User;
import au.org.braverel.tools.APIConnector;
import au.org.braverel.tools.FontManager;
import au.org.braverel.tools.StoredLogin;
import au.org.braverel.tools.UserPreferences;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * This fragment represents the Sign Up or Registration Screen
 * It handles registration of all users
 */
public class SignUpFragment extends Fragment {


    /**
     * Parsed from the picker's dd-MM-yyyy text; keeps its earlier value if parsing fails.
     */
    Date dob;
    EditText firstNameField, lastNameField, emailField, confirmField, postcodeField, dobField;
    EditText pass1Field, pass2Field;
    CheckBox agreeCheckBox;
    Button signUpButton, signUpTerms, signUpPrivacy;
    Button dobButton;
    /**
     * Starts false, so Newsletters is sent as "false" when the box is never changed.
     */
    boolean agreeChecked = false;
    /**
     * Added to the decor view on each submit that passes validation, and hidden by the result
     * listener.
     */
    View progressView;
    /**
     * Filled from the userId given to setValues; sent as FacebookId only when non-empty.
     */
    String facebookID;
    /**
     * Holds the values from a setValues call made before the views exist, until initialiseViews
     * copies them into the fields.
     */
    String firstName,lastName,userId,email;
    /**
     * Null until a date is picked; validInputs checks the visible dobField text, not this string.
     */
    String dobString;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View layout = inflater.inflate(R.layout.sign_up_fragment, container, false);

        initialiseViews(layout, inflater, container);
        FontManager.overrideFonts(layout);

        return layout;
    }



    private void initialiseViews(View layout, LayoutInflater inflater, ViewGroup container) {
        firstNameField = (EditText) layout.findViewById(R.id.firstNameField);
        lastNameField = (EditText) layout.findViewById(R.id.lastNameField);
        emailField = (EditText) layout.findViewById(R.id.emailField);
        confirmField = (EditText) layout.findViewById(R.id.confirmField);
        postcodeField = (EditText) layout.findViewById(R.id.codeField);
        dobField = (EditText) layout.findViewById(R.id.DOBField);
        pass1Field = (EditText) layout.findViewById(R.id.pass1Field);
        pass2Field = (EditText) layout.findViewById(R.id.pass2Field);

        signUpTerms = (Button) layout.findViewById(R.id.signUpTerms);
        signUpPrivacy = (Button) layout.findViewById(R.id.signUpPrivacy);

        // Html.fromHtml renders the font tag, so only the link words show in blue while the whole
        // button is clickable.
        signUpTerms.setText(Html.fromHtml("By Signing up you are agreeing to the Cradle Care <font color='blue'>Terms and Conditions</font>"));
        signUpTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW with a web Uri hands the page to whatever app handles links, usually
                // a browser.
                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.appsite.example/terms"));
                startActivity(i);
            }
        });


        // Same id as the earlier lookup, so this is the same button.
        signUpPrivacy = (Button) layout.findViewById(R.id.signUpPrivacy);
        signUpPrivacy.setText(Html.fromHtml("and <font color='blue'>privacy policy.</font>"));
        signUpPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i =  new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.appsite.example/privacy "));
                startActivity(i);
            }
        });

        agreeCheckBox = (CheckBox) layout.findViewById(R.id.agreeBox);
        // The listener forwards to onCheckChanged, which keeps agreeChecked in step with the box.
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onCheckChanged(buttonView, isChecked );
            }
        });

        signUpButton = (Button) layout.findViewById(R.id.signUpButton);
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signUpButtonPressed();
            }
        });
        dobButton =  (Button) layout.findViewById(R.id.dobButton);
        dobButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedDOBField(v);
            }
        });
        
        // Applies values buffered by an early setValues call; the gate tests only the first name,
        // so the other values are copied only when a first name was given. The email goes into
        // both email fields so the match check passes.
        if (this.firstName != null && this.firstName.length() > 0) {
            firstNameField.setText(this.firstName);
            lastNameField.setText(this.lastName);
            facebookID = userId;
            emailField.setText(this.email);
            confirmField.setText(this.email);
        }
    }

    /**
     * Writes straight into the fields once initialiseViews has run, which is when firstNameField
     * is non-null; before that it only stores the values for initialiseViews to apply.
     */
    public void setValues(String firstName,String lastName, String userId, String email) {
        if (firstNameField != null) {
            firstNameField.setText(firstName);
            lastNameField.setText(lastName);
            facebookID = userId;
            emailField.setText(email);
            confirmField.setText(email);
        }
        else {
            this.firstName = firstName;
            this.lastName = lastName;
            this.userId = userId;
            this.email = email;
        }
    }
    /**
     * The flag follows the box. Its value is sent as Newsletters.
     */
    private void onCheckChanged(CompoundButton buttonView, boolean isChecked) {
       agreeChecked = isChecked;
    }

    /**
     * The current user is overwritten with the typed details before validation, so it changes even
     * when the submit is then rejected.
     */
    private void signUpButtonPressed() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when a focused view exists to give a window token.
        if (getActivity().getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);

        User user = new User();
        user.setFirstName(firstNameField.getText().toString());
        user.setLastName(lastNameField.getText().toString());
        user.setEmail(emailField.getText().toString());
        user.setPostCode(postcodeField.getText().toString());

        final UserPreferences appData = UserPreferences.getInstance();
        appData.setCurrentUser(getActivity(), user);

        if (!validInputs()) {
            return;
        }

        ViewGroup rootFrameLayout = (ViewGroup) getActivity().getWindow().peekDecorView();
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        progressView = layoutInflater.inflate(R.layout.loading_spinner, null);
        rootFrameLayout.addView(progressView);

        ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
        // Register supplies its own pairs built from the user; the extra fields below are added
        // after them.
        Register register = new Register();
        register.setDataFromUser(user);
        data.addAll(register.getPostData());
        data.add(new BasicNameValuePair("Password", pass1Field.getText().toString()));
        data.add(new BasicNameValuePair("Newsletters", agreeChecked ? "true" : "false" ));
        // Uses the yyyy-MM-dd form built in the picker listener.
        data.add(new BasicNameValuePair("DateOfBirth", dobString));
        data.add(new BasicNameValuePair("Postcode", postcodeField.getText().toString()));
        if (this.facebookID != null && facebookID.length() > 0) {
            data.add(new BasicNameValuePair("FacebookId",facebookID));
        }


        APIConnector<UpdateUser> registerAPIConnector = new APIConnector<UpdateUser>("auth/register", APIConnector.HTTP_POST, new UpdateUser() );

        registerAPIConnector.setPostData(data);
        // Made visible explicitly just before the request starts.
        progressView.setVisibility(View.VISIBLE);
        registerAPIConnector.executeForResultAsync(new APIConnector.ConnectorResultListener<UpdateUser>() {
            @Override
            public void OnPostExecute(UpdateUser result, String errorString) {
                progressView.setVisibility(View.INVISIBLE);
                // Ends as GONE, so the spinner takes no layout space after the reply.
                progressView.setVisibility(View.GONE);
                // A null activity means the fragment was detached during the request, and the
                // reply is dropped.
                if (SignUpFragment.this.getActivity() != null) {

                    if (errorString == null) {
                        if (result != null) {
                            Toast toast = Toast.makeText(SignUpFragment.this.getActivity(), "Registration successful", Toast.LENGTH_LONG);
                            toast.show();

                            final User tempUser = result.getUserFromData();
                            // A failed local save is only printed; the user is still set as
                            // current and stored.
                            try {
                                tempUser.saveRecord();
                            }
                            catch (Exception exception) {
                                exception.printStackTrace();
                            }

                            appData.setCurrentUser(getActivity(), tempUser);

                            StoredLogin storedLogin = new StoredLogin(getActivity());
                            // Keeps the registered user through StoredLogin so the login is
                            // available later.
                            storedLogin.storeCurrentUser(tempUser);

                            Fragment newFragment = new UserTypeSelectionFragment();
                            ((MainActivity) getActivity()).addFragmentToBackstack(newFragment);
                            // Hides this form's view, since the pushed fragment is added on top of
                            // it.
                            SignUpFragment.this.getView().setVisibility(View.GONE);

                        } else {
                            // A reply with no error string but no result is still treated as a
                            // failure.
                            AlertDialog.Builder builder = new AlertDialog.Builder(SignUpFragment.this.getActivity());
                            builder.setTitle("Error");
                            builder.setMessage("Unable to register account : " + "No result returned");
                            builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                            builder.show();
                        }
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SignUpFragment.this.getActivity());
                        builder.setTitle("Error");
                        builder.setMessage("Unable to register account : " + errorString);
                        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        builder.show();
                    }
                }
            }
        });


    }


    /**
     * Uses Android's EMAIL_ADDRESS pattern with matches(), so the whole string must fit; a
     * trailing space fails.
     */
    private boolean validEmail(String email) {
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        return pattern.matcher(email).matches();
    }

    /**
     * Tests the fields in a fixed order and reports only the first failure in one alert. Password
     * failures also clear both password fields, so "abc12" (five characters) empties both and asks
     * for at least six.
     */
    private boolean validInputs() {
        boolean valid = true;
        String message = "";

        if (firstNameField.getText().toString().length() <= 0
                || lastNameField.getText().toString().length() <= 0 ) {
            valid = false;
            message = "Please enter both your first and last names";
        }
        else if (!validEmail(emailField.getText().toString())) {
            valid = false;
            message = "Email is invalid";
        }
        else if (!emailField.getText().toString().equals(confirmField.getText().toString())) {
            valid = false;
            message = "Emails do not match";
        }
        else if (postcodeField.getText().toString().length() <= 0) {
            valid = false;
            message ="Please enter your postcode";
        }
        else if (dobField.getText().toString().length() <= 0) {
            valid = false;
            message = "Please enter a valid date of birth";
        }
        else if (pass1Field.getText().toString().length() < 6) {
            valid = false;
            pass1Field.setText("");
            pass2Field.setText("");
            message = "Please enter a password that is at least 6 characters long";
        }
        else if (!pass1Field.getText().toString().equals(pass2Field.getText().toString())) {
            valid = false;
            pass1Field.setText("");
            pass2Field.setText("");
            message = "Passwords did not match";
        }


        if (!valid) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
            builder.setMessage(message);
            builder.setTitle("Error");
            builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();
        }
        return valid;

    }


    /**
     * Opens a date picker that starts on today's date and caps the latest date that can be chosen.
     */
    public void clickedDOBField(View v)
    {


        // The same Calendar gives the picker's starting date and the base time for its maximum
        // date.
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog picker = new DatePickerDialog(this.getActivity(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // Zero-pads day and month, and adds one to monthOfYear because the picker
                        // counts months from 0; dayOfMonth 5, monthOfYear 2 and year Y give
                        // "05-03-Y".
                        String tempDobString = (dayOfMonth < 10 ? "0" : "") + dayOfMonth + "-" + (monthOfYear + 1 < 10 ? "0": "") + (monthOfYear + 1) + "-" + year;
                        dobField.setText(tempDobString);

                        // Parses the text just built back into a Date with the matching dd-MM-yyyy
                        // pattern.
                        DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                        try {
                            Date tempDate = df.parse(tempDobString);
                            dob = tempDate;
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // The same date in yyyy-MM-dd order for the server, so the example above
                        // becomes "Y-03-05".
                        dobString = year + "-" + (monthOfYear + 1 < 10 ? "0" : "") + (monthOfYear + 1) + "-" + (dayOfMonth < 10 ? "0" : "") + dayOfMonth;
                    }
                }, mYear, mMonth, mDay);

        // Latest selectable birth date is about ten years before today
        picker.getDatePicker().setMaxDate(c.getTimeInMillis() - 315569259747L);
        // The listener runs only when the user confirms a date, so closing the dialog leaves the
        // earlier values in place.
        picker.show();
    }
}
