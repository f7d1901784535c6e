/*
 * Shows a sign-in form and posts its two values as EmailAddress and Password to the auth/login
 * endpoint through an asynchronous APIConnector, after checking only that neither is empty. While
 * the request runs, a spinner inflated into the window's decor view covers the screen, and the
 * result listener hides it before it does anything else. On success the returned user becomes the
 * current user in UserPreferences, this activity is finished and MainActivity is started; an error
 * string or a null result shows an alert instead. The forgot-password button pushes a recovery
 * fragment and passes on any email already typed.
 */
package au.org.braverel.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import au.org.braverel.R;
import au.org.braverel.activities.MainActivity;
import au.org.braverel.model.APIEntities.UpdateUser;
import au.org.braverel.model.User;
import au.org.braverel.tools.APIConnector;
import au.org.braverel.tools.FontManager;
import au.org.braverel.tools.StoredLogin;
import au.org.braverel.tools.UserPreferences;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * This Fragment represents the Sign In Screen
 * It handles initial login for each user
 */
public class SignInFragment extends Fragment {

    /**
     * Looked up once in initialiseViews and then read by validInputs, login and recover.
     */
    private EditText emailField, passField;
    private Button loginButton, forgotPasswordButton;
    /**
     * Replaced with a new spinner on each login call; the listener reads this field when the reply
     * arrives, so it hides whichever spinner was added last.
     */
    View progressView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View layout = inflater.inflate(R.layout.sign_in_fragment, container, false);

        initialiseViews(layout, inflater, container);
        // Runs after the views are found, over the whole inflated tree, so the fields and buttons
        // get the shared fonts.
        FontManager.overrideFonts(layout);

        return layout;
    }

    private void initialiseViews(View layout, LayoutInflater inflater, ViewGroup container) {

        emailField = (EditText) layout.findViewById(R.id.loginEmailField);
        passField = (EditText) layout.findViewById(R.id.loginPassField);
        loginButton = (Button) layout.findViewById(R.id.loginLoginButton);
        forgotPasswordButton = (Button) layout.findViewById(R.id.forgotPasswordButton);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(v);
            }
        });

        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recover(v);
            }
        });
    }

    /**
     * Checks only for empty text, with no email format check, so "a" with a single-space password
     * passes; the password is checked only when the email is non-empty.
     */
    private boolean validInputs() {
        boolean valid = true;

        if (emailField.getText().length() <= 0) valid = false;
        else if (passField.getText().length() <= 0) valid = false;

        return valid;
    }

    private void hideSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Hides the keyboard only while an input method is taking text, using the window token of
        // the activity's focused view.
        if (imm.isAcceptingText()) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }


    /**
     * The keyboard is hidden before validation, so it closes even when empty fields stop the
     * request.
     */
    private void login(View view) {
        hideSoftKeyBoard();
        if (!validInputs()) {
            return;
        }

        // The spinner is added to the decor view rather than the fragment layout, so it overlays
        // the whole window.
        ViewGroup rootFrameLayout = (ViewGroup) getActivity().getWindow().peekDecorView();
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        progressView = layoutInflater.inflate(R.layout.loading_spinner, null);
        rootFrameLayout.addView(progressView);

        // Form pairs whose keys are the field names the login endpoint reads.
        ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
        data.add(new BasicNameValuePair("EmailAddress", emailField.getText().toString()));
        data.add(new BasicNameValuePair("Password", passField.getText().toString()));

        APIConnector<UpdateUser> registerAPIConnector = new APIConnector<UpdateUser>("auth/login", APIConnector.HTTP_POST, new UpdateUser());

        registerAPIConnector.setPostData(data);
        registerAPIConnector.executeForResultAsync(new APIConnector.ConnectorResultListener<UpdateUser>() {
            @Override
            public void OnPostExecute(UpdateUser result, String errorString) {
                // Hidden first so that no branch, including a detached fragment, leaves it
                // visible; INVISIBLE keeps it in the view tree.
                progressView.setVisibility(View.INVISIBLE);
                // getActivity returns null once the fragment has been detached while the request
                // ran, and the reply is then dropped.
                if (getActivity() != null) {
                    if (errorString == null) {
                        if (result != null) {
                            Toast toast = Toast.makeText(getActivity(), "Login successful", Toast.LENGTH_LONG);
                            toast.show();

                            UserPreferences appData = UserPreferences.getInstance();
                            User tempUser = result.getUserFromData();
                            // Stores the user built from the reply as the current user, for use by
                            // MainActivity.
                            appData.setCurrentUser(getActivity(), tempUser);

                            StoredLogin storedLogin = new StoredLogin(getActivity());

                            // Finishing this activity before starting MainActivity takes the
                            // sign-in screen off the back stack.
                            getActivity().finish();

                            Intent mainIntent = new Intent(getActivity(), MainActivity.class);
                            startActivity(mainIntent);


                        } else {
                            // A reply with no error string but no result is still treated as a
                            // failed login.
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("Error");
                            builder.setMessage("Unable to Login : " + "No result returned");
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
                        builder.setMessage("Unable to Login : " + errorString);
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
     * Casts the host to MainActivity to push the recovery fragment; the email is handed over after
     * the push, and only when the field holds text.
     */
    private void recover(View view) {
        PasswordRecoveryFragment recoveryFragment = new PasswordRecoveryFragment();
        ((MainActivity) getActivity()).addFragmentToBackstack(recoveryFragment);

        if (emailField != null) {
            if (emailField.getText().toString().length() > 0) {
                recoveryFragment.setEmail(emailField.getText().toString());

            }

        }
    }

}
