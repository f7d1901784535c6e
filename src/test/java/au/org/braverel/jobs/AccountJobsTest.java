/*
 * Drives account flows through the app's activities and asserts on the fragment on top, on views,
 * alerts, toasts and the stored user. Each test starts from launch() or a signed-in helper
 * inherited from Person. It moves between screens by tapping views by id, typing into fields and
 * picking dates, and uses waitFor on conditions that only turn true after a server reply. Stored
 * state is read back through the UserPreferences singleton. That singleton is also cleared
 * directly, through the static package-visible atUserTypeWithNoStoredUser, to run the user type
 * step with no current user.
 */
package au.org.braverel.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import au.org.braverel.R;
import au.org.braverel.activities.MainActivity;
import au.org.braverel.fragments.AboutListFragment;
import au.org.braverel.fragments.ContactsFragment;
import au.org.braverel.fragments.DownloadManagerFragment;
import au.org.braverel.fragments.DueDateFragment;
import au.org.braverel.fragments.FAQsFragment;
import au.org.braverel.fragments.HistoryFragment;
import au.org.braverel.fragments.NotificationManagerFragment;
import au.org.braverel.fragments.OverviewFragment;
import au.org.braverel.fragments.SettingsFragment;
import au.org.braverel.fragments.HomeFragment;
import au.org.braverel.fragments.LandingPageFragment;
import au.org.braverel.fragments.UserTypeSelectionFragment;
import au.org.braverel.fragments.PasswordRecoveryFragment;
import au.org.braverel.fragments.SignInFragment;
import au.org.braverel.fragments.SignUpFragment;
import au.org.braverel.host.Person;
import au.org.braverel.tools.UserPreferences;

import com.facebook.AccessToken;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs, run from the launcher as a person runs them against the stand-in server.
 */
public class AccountJobsTest extends Person {

    @Test
    public void landingPageShowsFiveIntroPagesWithDotsThatFollowThePager() {
        // A fresh launch with no signed-in user opens the landing page with the navigation drawer
        // locked shut at the start edge, so it can't be swiped open there.
        Activity main = launch();
        assertTrue(top(main) instanceof LandingPageFragment);
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));

        // The pager must hold five intro pages; the dot views are looked up by id on the activity,
        // and their backgrounds mark which page is current.
        ViewPager pager = on(main, R.id.pager);
        assertEquals(5, pager.getAdapter().getCount());
        View third = on(main, R.id.page3);
        View first = on(main, R.id.page1);
        // Index 2 is the third page, so afterwards the third dot must use the filled drawable
        // while the first keeps the plain circle. The always-true waitFor is called only for what
        // the helper does before returning, not to wait on any state.
        pager.setCurrentItem(2);
        waitFor(() -> true);
        assertEquals(R.drawable.paging_circle_filled, shadowBackground(third));
        assertEquals(R.drawable.pageing_circle, shadowBackground(first));
    }

    /**
     * Compares dot state by the drawable resource id the background was created from, read through
     * the Robolectric shadow, instead of by pixels.
     */
    private static int shadowBackground(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void signUpAsPregnantWithDueDateReachesHome() {
        Activity main = launch();
        signUp(main, newEmail(), "secret1");
        waitFor(() -> top(main) instanceof UserTypeSelectionFragment);
        tap(main, R.id.userTypePregnantButton);
        assertTrue(top(main) instanceof DueDateFragment);
        tap(main, R.id.dueDateButton);
        // The due date is today plus 100 days, so Home's countdown must read exactly "100". The
        // month is passed as Calendar gives it, zero-based, matching the literal dates used
        // elsewhere in these tests.
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_MONTH, 100);
        pickDate(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH));
        tap(main, R.id.dueDateOkButton);
        waitFor(() -> top(main) instanceof HomeFragment);
        // The countdown holder only shows once Home has the user's data, so it is awaited before
        // its text is read.
        waitFor(() -> on(main, R.id.daysUntilDue).isShown());
        assertEquals("100", ((android.widget.TextView) on(main, R.id.daysUntilTextField)).getText().toString());
    }

    @Test
    public void signUpShowsOnlyTheFirstFailingCheckAndTheServersRefusal() {
        Activity main = launch();
        tap(main, R.id.signUpButton);
        type(main, R.id.firstNameField, "Sam");
        // Each later tap fills one more field than the one before, so the alert names the first
        // check still failing. The checks run in this order: both names, email format, email
        // match, postcode, date of birth, password length, password match.
        tap(main, R.id.signUpButton);
        assertEquals("Please enter both your first and last names", alert());
        type(main, R.id.lastNameField, "Lee");
        type(main, R.id.emailField, "sam.mail.example");
        tap(main, R.id.signUpButton);
        assertEquals("Email is invalid", alert());
        type(main, R.id.emailField, "sam@mail.example");
        // The confirmation differs from the email only by swapped letters at the end, so format
        // passes but the match check fails.
        type(main, R.id.confirmField, "sam@mail.exampel");
        tap(main, R.id.signUpButton);
        assertEquals("Emails do not match", alert());
        type(main, R.id.confirmField, "sam@mail.example");
        tap(main, R.id.signUpButton);
        assertEquals("Please enter your postcode", alert());
        type(main, R.id.codeField, "3000");
        tap(main, R.id.signUpButton);
        assertEquals("Please enter a valid date of birth", alert());
        tap(main, R.id.dobButton);
        pickDate(1988, 0, 5);
        // "short" has 5 characters, one under the minimum of 6 named in the message, so the length
        // check fails before the two equal passwords are compared.
        type(main, R.id.pass1Field, "short");
        type(main, R.id.pass2Field, "short");
        tap(main, R.id.signUpButton);
        assertEquals("Please enter a password that is at least 6 characters long", alert());
        type(main, R.id.pass1Field, "secret1");
        type(main, R.id.pass2Field, "secret2");
        tap(main, R.id.signUpButton);
        assertEquals("Passwords did not match", alert());
    }

    @Test
    public void signingUpTwiceWithOneEmailIsRefusedByTheServer() {
        // The address is first registered by a signed-in parent, who then signs out. The second
        // sign-up passes every local check and is refused only by the server, whose reason is
        // appended to the app's prefix.
        String email = newEmail();
        Activity landing = signOut(signedInParentWith(email));
        assertTrue(top(landing) instanceof LandingPageFragment);
        signUp(landing, email, "secret1");
        waitFor(() -> alert() != null);
        assertEquals("Unable to register account : An account with that email address already exists", alert());
    }

    /** Signs out, signs up anew and reaches the user type screen, where the stored user is then gone. */
    static Activity atUserTypeWithNoStoredUser(Activity signedIn) {
        Activity unknown = signOut(signedIn);
        signUp(unknown, newEmail(), "secret1");
        waitFor(() -> top(unknown) instanceof UserTypeSelectionFragment);
        // Setting the current user to null after the sign-up reply leaves the app on the user type
        // screen with nothing stored, which the type buttons must then handle.
        UserPreferences.getInstance().setCurrentUser(unknown, null);
        return unknown;
    }

    @Test
    public void parentAndProfessionalPostTheirTypeAtOnce() {
        // A parent has no due date, so Home keeps the countdown gone rather than showing zero.
        Activity parent = signedInParent();
        assertEquals(View.GONE, on(parent, R.id.daysUntilDue).getVisibility());

        Activity professional = signOut(parent);
        signUp(professional, newEmail(), "secret1");
        waitFor(() -> top(professional) instanceof UserTypeSelectionFragment);
        // The health professional button skips the due date step and posts the type at once. The
        // stored user type then reads 40.
        tap(professional, R.id.userTypeHealthButton);
        waitFor(() -> top(professional) instanceof HomeFragment);
        assertEquals(40, UserPreferences.getInstance().getCurrentUser(professional).getUserType());

        // With no stored user nothing is posted and the landing page, Home without a user, opens.
        Activity unknown = atUserTypeWithNoStoredUser(professional);
        tap(unknown, R.id.userTypeParentButton);
        waitFor(() -> top(unknown) instanceof LandingPageFragment);
    }

    @Test
    public void partnerMaySkipTheDueDate() {
        // A partner goes through the due date screen like a pregnant user, but Skip posts the type
        // with no date. The stored type then reads 30 and Home hides the countdown.
        Activity partner = launch();
        signUp(partner, newEmail(), "secret1");
        waitFor(() -> top(partner) instanceof UserTypeSelectionFragment);
        tap(partner, R.id.userTypePartnerButton);
        assertTrue(top(partner) instanceof DueDateFragment);
        tap(partner, R.id.dueDateSkipButton);
        waitFor(() -> top(partner) instanceof HomeFragment);
        assertEquals(30, UserPreferences.getInstance().getCurrentUser(partner).getUserType());
        assertEquals(View.GONE, on(partner, R.id.daysUntilDue).getVisibility());

        // With no stored user the due date step still opens, and Skip goes home as OK does.
        Activity unknown = atUserTypeWithNoStoredUser(partner);
        tap(unknown, R.id.userTypePregnantButton);
        assertTrue(top(unknown) instanceof DueDateFragment);
        tap(unknown, R.id.dueDateSkipButton);
        waitFor(() -> top(unknown) instanceof LandingPageFragment);
    }

    @Test
    public void signInIgnoresEmptyFieldsShowsTheServersRefusalAndRestartsOnHome() {
        // Sign-in is tried against an account that exists and is then signed out. First both
        // fields are empty, then only the email is given, and neither tap may raise an alert, so
        // empty fields stop the attempt before any request.
        String email = newEmail();
        Activity landing = signOut(signedInParentWith(email));

        tap(landing, R.id.loginButton);
        assertTrue(top(landing) instanceof SignInFragment);
        tap(landing, R.id.loginLoginButton);
        type(landing, R.id.loginEmailField, email);
        tap(landing, R.id.loginLoginButton);
        assertNull(alert());
        type(landing, R.id.loginPassField, "wrong-password");
        tap(landing, R.id.loginLoginButton);
        // A wrong password reaches the server, and its refusal is shown after the app's prefix.
        waitFor(() -> alert() != null);
        assertEquals("Unable to Login : The email or password is incorrect", alert());
        // The alert is dismissed so the next check can't be met by this earlier one.
        dismissAlert();

        type(landing, R.id.loginPassField, "secret1");
        tap(landing, R.id.loginLoginButton);
        // A good sign-in finishes the landing activity and starts a new one, which next() returns.
        // Home is on top there, and the stored user carries the account's first name.
        waitFor(landing::isFinishing);
        Activity home = next();
        assertTrue(top(home) instanceof HomeFragment);
        assertEquals("Sam", UserPreferences.getInstance().getCurrentUser(home).getFirstName());
    }

    @Test
    public void passwordRecoveryForAKnownAndAnUnknownAddress() {
        String email = newEmail();
        Activity landing = signOut(signedInParentWith(email));
        tap(landing, R.id.loginButton);
        // The address typed on the sign-in screen is carried into the recovery field. An address
        // with no account is refused by the server with its own reason.
        type(landing, R.id.loginEmailField, "nobody@mail.example");
        tap(landing, R.id.forgotPasswordButton);
        assertTrue(top(landing) instanceof PasswordRecoveryFragment);
        assertEquals("nobody@mail.example", ((EditText) on(landing, R.id.recoverEmailField)).getText().toString());
        tap(landing, R.id.recoverPasswordButton);
        waitFor(() -> alert() != null);
        assertEquals("Unable to recover password : No account uses that address", alert());
        dismissAlert();

        // For a known address the success alert appears and the screen goes back to sign-in; both
        // are awaited, since they follow the reply.
        type(landing, R.id.recoverEmailField, email);
        tap(landing, R.id.recoverPasswordButton);
        waitFor(() -> "Recover password email sent".equals(alert()));
        waitFor(() -> top(landing) instanceof SignInFragment);
        dismissAlert();

        // Left before the reply comes, the screen shows nothing more.
        tap(landing, R.id.forgotPasswordButton);
        type(landing, R.id.recoverEmailField, email);
        // performClick sends the request at once, and onBackPressed leaves the recovery screen
        // before the reply is handled. After settle and waitFor return, sign-in must still be on
        // top with no alert, so a late reply changes nothing on screen.
        on(landing, R.id.recoverPasswordButton).performClick();
        landing.onBackPressed();
        settle();
        waitFor(() -> true);
        assertTrue(top(landing) instanceof SignInFragment);
        assertNull(alert());
    }

    @Test
    public void facebookSignInSignsUpAnUnknownPersonWithTheirFacebookIdThenFindsThem() {
        // With no facebook.* system properties set, the first tap fails and only shows the
        // unable-to-connect toast.
        Activity main = launch();
        tap(main, R.id.facebookSignInButton);
        assertEquals(main.getString(R.string.unable_connect_facebook), ShadowToast.getTextOfLatestToast());

        String email = newEmail();
        // The id is made unique per run from nanoTime, so this account can't exist yet, while the
        // email is fresh as well.
        System.setProperty("facebook.id", "fb" + System.nanoTime());
        System.setProperty("facebook.name", "Robin Smith");
        System.setProperty("facebook.email", email);
        tap(main, R.id.facebookSignInButton);
        waitFor(() -> top(main) instanceof SignUpFragment);
        // An unknown Facebook id opens the sign-up form prefilled: the name is split at the space
        // into first and last name, and the email fills the confirm field. The remaining fields
        // must be filled by hand before the type step.
        assertEquals("Robin", ((EditText) on(main, R.id.firstNameField)).getText().toString());
        assertEquals("Smith", ((EditText) on(main, R.id.lastNameField)).getText().toString());
        assertEquals(email, ((EditText) on(main, R.id.confirmField)).getText().toString());
        type(main, R.id.codeField, "3000");
        type(main, R.id.pass1Field, "secret1");
        type(main, R.id.pass2Field, "secret1");
        tap(main, R.id.dobButton);
        pickDate(1990, 4, 17);
        tap(main, R.id.signUpButton);
        waitFor(() -> top(main) instanceof UserTypeSelectionFragment);
        tap(main, R.id.userTypeParentButton);
        waitFor(() -> top(main) instanceof HomeFragment);

        // Signing out clears the access token. A second tap with the same properties finds the
        // account by its Facebook id and goes straight to Home without sign-up.
        Activity landing = signOut(main);
        assertNull(AccessToken.getCurrentAccessToken());
        tap(landing, R.id.facebookSignInButton);
        waitFor(() -> top(landing) instanceof HomeFragment);
        assertEquals("Robin", UserPreferences.getInstance().getCurrentUser(landing).getFirstName());
    }

    @Test
    public void drawerListsTenSectionsAndEachRowOpensItsScreen() {
        // A signed-in user gets the drawer unlocked, unlike the landing page.
        Activity main = signedInParent();
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, ((DrawerLayout) main.findViewById(R.id.drawer_layout)).getDrawerLockMode(Gravity.START));
        // Titles ending in a space are matched by prefix, since the shown row may carry more text
        // after them; the others must match exactly.
        String[] titles = {"Home", "About ", "Program Overview", "History", "FAQs", "Reminders",
                "Resources & Helpful Contacts", "Download Manager", "Share ", "Settings"};
        // Row 8, Share, opens a dialog instead of a screen, so its class check is skipped and the
        // dialog is checked after the loop.
        Class<?>[] screens = {HomeFragment.class, AboutListFragment.class, OverviewFragment.class, HistoryFragment.class,
                FAQsFragment.class, NotificationManagerFragment.class, ContactsFragment.class, DownloadManagerFragment.class,
                null, SettingsFragment.class};
        assertEquals(10, drawer.getAdapter().getCount());
        for (int row = 0; row < 10; row++) {
            TextView rowView = (TextView) drawer.getAdapter().getView(row, null, drawer);
            String shown = rowView.getText().toString();
            assertTrue(shown, titles[row].endsWith(" ") ? shown.startsWith(titles[row]) : shown.equals(titles[row]));
            // Each click replaces the top fragment, which must then be the class listed for that
            // row.
            drawer.performItemClick(rowView, row, row);
            waitFor(() -> true);
            if (screens[row] != null)
                assertEquals(screens[row], top(main).getClass());
        }
        // The Share dialog is still the latest dialog after Settings opens, and it must hold the
        // share button.
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        assertNotNull(share.findViewById(R.id.facebookShareButton));
    }

    @Test
    public void settingsShowTheVersionChangeThePasswordKeepTheSwitchAndPostTheDueDate() {
        // The account signs up as pregnant, so Settings shows the due date holder, and the title
        // carries the app version.
        Activity main = signedInAs(newEmail(), R.id.userTypePregnantButton);
        openSection(main, MainActivity.SETTINGS_INDEX);
        assertEquals("Settings - Version: 1.0", main.getTitle().toString());
        assertEquals(View.VISIBLE, on(main, R.id.dueDateHolder).getVisibility());

        // The terms and privacy taps each start a view intent whose data is the matching page on
        // the program site.
        tap(main, R.id.settingsTerms);
        assertEquals("http://www.wellbeing-program.example/terms", shadowOf(main).getNextStartedActivity().getData().toString());
        tap(main, R.id.settingsPrivacy);
        assertEquals("http://www.wellbeing-program.example/privacy", shadowOf(main).getNextStartedActivity().getData().toString());

        // Notifications start on. Tapping the button beside the switch stores false, and reopening
        // Settings must rebuild the switch from that stored value.
        Switch notifications = on(main, R.id.notifications_switch);
        assertTrue(notifications.isChecked());
        tap(main, R.id.notifications_button);
        assertFalse(UserPreferences.getInstance().getNotificationsUserPreferences(main));
        openSection(main, MainActivity.SETTINGS_INDEX);
        assertFalse(((Switch) on(main, R.id.notifications_switch)).isChecked());

        // A due date 60 days ahead is posted. On success the stored user holds it as yyyy-MM-dd,
        // with a countdown of 60 days.
        tap(main, R.id.settingsDueDateEditText);
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_MONTH, 60);
        pickDate(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH));
        waitFor(() -> "Change of due date successful".equals(ShadowToast.getTextOfLatestToast()));
        String posted = new SimpleDateFormat("yyyy-MM-dd").format(due.getTime());
        assertEquals(posted, UserPreferences.getInstance().getCurrentUser(main).getDueDate());
        assertEquals(60, UserPreferences.getInstance().getCurrentUser(main).getDaysUntil());

        // The password change runs in its own activity. A save with every field empty first
        // reports the missing confirmation; the later checks are that new and confirm match, then
        // the server's check of the old password.
        tap(main, R.id.settingsChangeButton);
        Activity change = next();
        tap(change, R.id.changePassSaveButton);
        assertEquals("Please confirm your new password", alert());
        type(change, R.id.oldPassField, "secret1");
        type(change, R.id.newPassField, "newsecret");
        type(change, R.id.confirmPassField, "newsecrte");
        tap(change, R.id.changePassSaveButton);
        assertEquals("Password do not match", alert());
        type(change, R.id.oldPassField, "not-my-password");
        type(change, R.id.newPassField, "newsecret");
        type(change, R.id.confirmPassField, "newsecret");
        tap(change, R.id.changePassSaveButton);
        // The server's refusal arrives later, so the wait is for an alert starting "Unable", not
        // for any alert, because the earlier local mismatch alert may still be the latest.
        waitFor(() -> alert() != null && alert().startsWith("Unable"));
        assertEquals("Unable to change password : The previous password is incorrect", alert());
        type(change, R.id.oldPassField, "secret1");
        tap(change, R.id.changePassSaveButton);
        // Success finishes the change activity and leaves a toast behind.
        waitFor(change::isFinishing);
        assertEquals("Change of password successful", ShadowToast.getTextOfLatestToast());
    }
}
