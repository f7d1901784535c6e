package au.org.braverel.host;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import au.org.braverel.R;
import au.org.braverel.activities.MainActivity;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a person does on the app's screens: taps, typing, picking dates, reading dialogs.
 */
public class Person extends AppHost {
    private static final AtomicInteger accounts = new AtomicInteger();

    /** A fresh address, so each run signs up a new account on the server. */
    protected static String newEmail() {
        return "parent" + System.nanoTime() + "." + accounts.incrementAndGet() + "@mail.example";
    }

    /** The fragment on top of the activity's content frame. */
    protected static Fragment top(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** A view of the screen on top. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T on(Activity activity, int id) {
        Fragment fragment = top(activity);
        View view = fragment != null ? fragment.getView().findViewById(id) : activity.findViewById(id);
        if (view == null)
            throw new AssertionError("No view " + activity.getResources().getResourceEntryName(id) + " on the screen");
        return (T) view;
    }

    protected static void tap(Activity activity, int id) {
        View view = on(activity, id);
        view.performClick();
        waitFor(() -> true);
    }

    protected static void type(Activity activity, int id, String text) {
        EditText field = on(activity, id);
        field.requestFocus();
        shadowOf(activity).setCurrentFocus(field);
        field.setText(text);
    }

    /** Picks a date in the date picker that is showing. */
    protected static void pickDate(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    /** The message of the alert showing now, or null. */
    protected static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
    }

    /** Presses the positive button of the alert showing now. */
    protected static void confirmAlert() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    protected static void dismissAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null)
            dialog.dismiss();
    }

    /** Landing page > Sign up, with a valid form, waits for the user type screen. */
    protected static void signUp(Activity main, String email, String password) {
        tap(main, R.id.signUpButton);
        type(main, R.id.firstNameField, "Sam");
        type(main, R.id.lastNameField, "Lee");
        type(main, R.id.emailField, email);
        type(main, R.id.confirmField, email);
        type(main, R.id.codeField, "3000");
        type(main, R.id.pass1Field, password);
        type(main, R.id.pass2Field, password);
        tap(main, R.id.dobButton);
        pickDate(1990, 4, 17);
        tap(main, R.id.signUpButton);
    }

    /** A new account signed up and typed as a parent, on the Home screen. */
    protected static Activity signedInParent() {
        return signedInParentWith(newEmail());
    }

    protected static Activity signedInParentWith(String email) {
        return signedInAs(email, R.id.userTypeParentButton);
    }

    /** A new account signed up with the given user type button (a due date is skipped), on Home. */
    protected static Activity signedInAs(String email, int typeButton) {
        Activity main = launch();
        signUp(main, email, "secret1");
        waitFor(() -> top(main).getView().findViewById(typeButton) != null);
        tap(main, typeButton);
        if (top(main).getView().findViewById(R.id.dueDateSkipButton) != null)
            tap(main, R.id.dueDateSkipButton);
        waitFor(() -> top(main).getView().findViewById(R.id.homeTimelineButton) != null);
        settle();
        return main;
    }

    /** Opens a drawer section as its row does. */
    protected static void openSection(Activity main, int position) {
        ((MainActivity) main).onItemClick(null, null, position, 0);
        waitFor(() -> true);
    }

    /** Drawer > Settings > Sign out; returns the restarted MainActivity on the landing page. */
    protected static Activity signOut(Activity main) {
        openSection(main, MainActivity.SETTINGS_INDEX);
        tap(main, R.id.settingsSignOutButton);
        return next();
    }
}
