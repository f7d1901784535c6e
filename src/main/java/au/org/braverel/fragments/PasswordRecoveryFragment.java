/*
 * Lets the user ask for a password-reset email. An address passed to setEmail before the view
 * exists is buffered and copied in by initialiseViews; after that it goes straight into the field.
 * Tapping the button runs recover, which hides the keyboard, lays a loading spinner over the
 * window's decor view and posts the typed address to the forgot-password endpoint asynchronously.
 * The callback hides the spinner and shows a success or error dialog, popping the back stack on
 * success. The action bar is hidden when this view is created.
 */
package au.org.braverel.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import au.org.braverel.R;
import au.org.braverel.activities.MainActivity;
import au.org.braverel.model.APIEntities.Empty;
import au.org.braverel.tools.APIConnector;
import au.org.braverel.tools.FontManager;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PasswordRecoveryFragment extends  Fragment
{
    /**
     * Holds an address given through setEmail before the view exists; it is copied into the field
     * only when the view is built.
     */
    String email;

    EditText emailField;
    Button recoverButton;
    View progressView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View layout = inflater.inflate(R.layout.forgot_password, container, false);

        initialiseViews(layout, inflater, container);

        FontManager.overrideFonts(layout);

        ActionBarActivity parent = (ActionBarActivity) getActivity();
        parent.getSupportActionBar().hide();

        return layout;
    }

    private void initialiseViews(View layout, LayoutInflater inflater, ViewGroup container)
    {
        emailField = (EditText) layout.findViewById(R.id.recoverEmailField);

        // Null or empty buffered values are skipped, so the field keeps its layout default.
        if(email != null && email.length() > 0){
            emailField.setText(email);
        }

        recoverButton = (Button) layout.findViewById(R.id.recoverPasswordButton);

        recoverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recover();
            }
        });
    }

    private void recover()
    {
        // Hides the soft keyboard so it does not cover the spinner or the result dialog.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(emailField.getWindowToken(), 0);

        ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();

        // Adding the spinner to the window's top-level view makes it cover the whole screen, not
        // just this fragment; peekDecorView returns null if the decor view has not been created
        // yet.
        ViewGroup rootFrameLayout = (ViewGroup) this.getActivity().getWindow().peekDecorView();
        progressView = LayoutInflater.from(this.getActivity()).inflate(R.layout.loading_spinner, null);
        rootFrameLayout.addView(progressView);

        // The address is sent as typed; any rejection by the server comes back to the listener as
        // errorMessage.
        data.add(new BasicNameValuePair("EmailAddress", emailField.getText().toString()));

        APIConnector<Empty> registerAPIConnector = new APIConnector<Empty>("accounts/forgotpassword", APIConnector.HTTP_POST, new Empty());

        registerAPIConnector.setPostData(data);
        registerAPIConnector.executeForResultAsync(new APIConnector.ConnectorResultListener<Empty>() {
            @Override
            public void OnPostExecute(Empty result, String errorMessage)
            {
                // The spinner is hidden before the activity check, so it goes away even when no
                // dialog can be shown.
                progressView.setVisibility(View.GONE);
                // Nothing is shown once the person has left this screen.
                if (getActivity() == null)
                    return;

                // A null errorMessage is the only success signal; result is not inspected.
                if (errorMessage == null)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Success");
                    builder.setMessage("Recover password email sent");
                    builder.setNegativeButton("OK", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                   // The dialog is shown before popping back, and the host activity must be a
                   // MainActivity or the cast fails.
                   builder.show();
                   ((MainActivity)PasswordRecoveryFragment.this.getActivity()).popBackStack();
                }
                else
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Error");
                    builder.setMessage("Unable to recover password : " + errorMessage);
                    builder.setNegativeButton("OK", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

                    builder.show();
                }
            }
        });
    }

    /**
     * If the view exists, the text goes straight into the field; otherwise it is buffered in email
     * until initialiseViews runs.
     */
    public void setEmail(String email){
        if(emailField != null){
            emailField.setText(email);
        }else{
            this.email = email;
        }
    }
}
