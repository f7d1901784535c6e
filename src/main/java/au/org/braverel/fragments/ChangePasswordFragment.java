/*
 * Lets the logged-in user change their password using old, new and confirm fields. Pressing save
 * runs local checks, which show an error dialog and stop on any failure. When the checks pass, a
 * loading spinner is laid over the whole window and the minder id with both passwords is posted
 * asynchronously to accounts/changepassword. The result callback hides the spinner, then either
 * shows a success toast and closes the activity or shows an error dialog with the reason.
 */
package au.org.braverel.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import au.org.braverel.R;
import au.org.braverel.model.APIEntities.Empty;
import au.org.braverel.model.User;
import au.org.braverel.tools.APIConnector;
import au.org.braverel.tools.FontManager;
import au.org.braverel.tools.UserPreferences;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ChangePasswordFragment extends Fragment {
    public static String TAG = ChangePasswordFragment.class.getSimpleName();

    Button saveButton;
    EditText oldPass, newPass, confirmPass;
    View progressView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        super.onCreateView(inflater, container, saveInstanceState);

        View layout = inflater.inflate(R.layout.change_password, container, false);
        initialiseViews(layout, inflater, container);
        FontManager.overrideFonts(layout);

        return layout;
    }

    private void initialiseViews(View layout, LayoutInflater inflater, ViewGroup container) {
        oldPass = (EditText) layout.findViewById(R.id.oldPassField);
        newPass = (EditText) layout.findViewById(R.id.newPassField);
        confirmPass = (EditText) layout.findViewById(R.id.confirmPassField);

        // These set the focus order from old to new to confirm for the keyboard's next action.
        oldPass.setNextFocusDownId(R.id.newPassField);
        newPass.setNextFocusDownId(R.id.confirmPassField);
        confirmPass.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                boolean handled = false;

                // Enter is consumed on both its down and up events. Hiding the keyboard and
                // turning focusability off takes focus away from the field, and turning touch-mode
                // focus back on lets a tap focus it again.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(confirmPass.getWindowToken(), 0);

                    confirmPass.setFocusable(false);
                    confirmPass.setFocusableInTouchMode(true);

                    handled = true;
                }

                return handled;
            }
        });

        saveButton = (Button) layout.findViewById(R.id.changePassSaveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
    }

    /**
     * Every check runs, and each failure overwrites the message, so the dialog shows only the last
     * failure. For example, if the old field is empty and new and confirm both hold "a", the
     * old-password message is shown. If all three fields are empty, the confirm message is shown,
     * because two empty strings count as matching.
     */
    private boolean validInputs() {
        boolean valid = true;
        String message = "";

        if (oldPass.getText().toString().length() <= 0) {
            valid = false;
            message = "Please enter your old password";
        }

        if (newPass.getText().toString().length() <= 0) {
            valid = false;
            message = "Please enter a new password";
        }

        if (confirmPass.getText().toString().length() <= 0) {
            valid = false;
            message = "Please confirm your new password";
        }

        if (!confirmPass.getText().toString().equals(newPass.getText().toString())) {
            valid = false;
            message = "Password do not match";

            // On a mismatch both new-password fields are emptied so the user types them again,
            // while the old password is kept.
            confirmPass.setText("");
            newPass.setText("");
        }

        if (!valid) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Error");
            builder.setMessage(message);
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

            // Adding the spinner to the decor view covers the whole window. The callback hides it
            // but does not remove it from the view tree.
            ViewGroup rootFrameLayout = ((ViewGroup) getActivity().getWindow().peekDecorView());
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            progressView = inflater.inflate(R.layout.loading_spinner, null);
            rootFrameLayout.addView(progressView);

            ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();

            UserPreferences appData = UserPreferences.getInstance();
            User user = appData.getCurrentUser(getActivity());
            // The current user is dereferenced directly, so this step needs a logged-in user.
            data.add(new BasicNameValuePair("MinderId", Integer.toString(user.getMinderID())));
            data.add(new BasicNameValuePair("previousPassword", oldPass.getText().toString()));
            data.add(new BasicNameValuePair("NewPassword", newPass.getText().toString()));

            APIConnector<Empty> registerAPIConnector = new APIConnector<Empty>("accounts/changepassword",
                    APIConnector.HTTP_POST, new Empty());
            registerAPIConnector.setPostData(data);
            registerAPIConnector.executeForResultAsync(new APIConnector.ConnectorResultListener<Empty>() {
                public void OnPostExecute(Empty result, String errorString) {
                    // The spinner is hidden even when the activity has already gone.
                    progressView.setVisibility(View.INVISIBLE);
                    // Nothing is shown once the person has left this screen.
                    if (getActivity() == null)
                        return;
                    if (errorString == null) {
                        // Success needs both no error and a non-null result. A null result with no
                        // error gets its own dialog.
                        if (result != null) {
                            Toast toast = Toast.makeText(getActivity(), "Change of password successful", Toast.LENGTH_LONG);
                            toast.show();

                            getActivity().finish();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("Error");
                            builder.setMessage("Unable to change password : No result returned");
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
                        builder.setMessage("Unable to change password : " + errorString);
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
}
