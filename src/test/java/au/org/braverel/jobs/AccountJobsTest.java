package au.org.braverel.jobs;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import au.org.braverel.R;
import au.org.braverel.fragments.DueDateFragment;
import au.org.braverel.fragments.HomeFragment;
import au.org.braverel.fragments.LandingPageFragment;
import au.org.braverel.fragments.UserTypeSelectionFragment;
import au.org.braverel.host.Person;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The account jobs, run from the launcher as a person runs them against the stand-in server.
 */
public class AccountJobsTest extends Person {

    @Test
    public void landingPageShowsFiveIntroPagesWithDotsThatFollowThePager() {
        Activity main = launch();
        assertTrue(top(main) instanceof LandingPageFragment);
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));

        ViewPager pager = on(main, R.id.pager);
        assertEquals(5, pager.getAdapter().getCount());
        View third = on(main, R.id.page3);
        View first = on(main, R.id.page1);
        pager.setCurrentItem(2);
        waitFor(() -> true);
        assertEquals(R.drawable.paging_circle_filled, shadowBackground(third));
        assertEquals(R.drawable.pageing_circle, shadowBackground(first));
    }

    private static int shadowBackground(View view) {
        return org.robolectric.Shadows.shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void signUpAsPregnantWithDueDateReachesHome() {
        Activity main = launch();
        signUp(main, newEmail(), "secret1");
        waitFor(() -> top(main) instanceof UserTypeSelectionFragment);
        tap(main, R.id.userTypePregnantButton);
        assertTrue(top(main) instanceof DueDateFragment);
        tap(main, R.id.dueDateButton);
        java.util.Calendar due = java.util.Calendar.getInstance();
        due.add(java.util.Calendar.DAY_OF_MONTH, 100);
        pickDate(due.get(java.util.Calendar.YEAR), due.get(java.util.Calendar.MONTH), due.get(java.util.Calendar.DAY_OF_MONTH));
        tap(main, R.id.dueDateOkButton);
        waitFor(() -> top(main) instanceof HomeFragment);
        waitFor(() -> on(main, R.id.daysUntilDue).isShown());
        assertEquals("100", ((android.widget.TextView) on(main, R.id.daysUntilTextField)).getText().toString());
    }

    @Test
    public void signUpShowsOnlyTheFirstFailingCheckAndTheServersRefusal() {
        Activity main = launch();
        tap(main, R.id.signUpButton);
        type(main, R.id.firstNameField, "Sam");
        tap(main, R.id.signUpButton);
        assertEquals("Please enter both your first and last names", alert());
        type(main, R.id.lastNameField, "Lee");
        type(main, R.id.emailField, "sam.mail.example");
        tap(main, R.id.signUpButton);
        assertEquals("Email is invalid", alert());
        type(main, R.id.emailField, "sam@mail.example");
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
        String email = newEmail();
        Activity main = launch();
        signUp(main, email, "secret1");
        waitFor(() -> top(main) instanceof UserTypeSelectionFragment);
        tap(main, R.id.userTypeParentButton);
        waitFor(() -> top(main) instanceof HomeFragment);
        Activity landing = signOut(main);
        assertTrue(top(landing) instanceof LandingPageFragment);
        signUp(landing, email, "secret1");
        waitFor(() -> alert() != null);
        assertEquals("Unable to register account : An account with that email address already exists", alert());
    }

    @Test
    public void parentAndProfessionalPostTheirTypeAtOnce() {
        Activity parent = signedInParent();
        assertEquals(View.GONE, on(parent, R.id.daysUntilDue).getVisibility());

        Activity professional = signOut(parent);
        signUp(professional, newEmail(), "secret1");
        waitFor(() -> top(professional) instanceof UserTypeSelectionFragment);
        tap(professional, R.id.userTypeHealthButton);
        waitFor(() -> top(professional) instanceof HomeFragment);
        assertEquals(40, au.org.braverel.tools.UserPreferences.getInstance().getCurrentUser(professional).getUserType());
    }

    @Test
    public void partnerMaySkipTheDueDate() {
        Activity partner = launch();
        signUp(partner, newEmail(), "secret1");
        waitFor(() -> top(partner) instanceof UserTypeSelectionFragment);
        tap(partner, R.id.userTypePartnerButton);
        assertTrue(top(partner) instanceof DueDateFragment);
        tap(partner, R.id.dueDateSkipButton);
        waitFor(() -> top(partner) instanceof HomeFragment);
        assertEquals(30, au.org.braverel.tools.UserPreferences.getInstance().getCurrentUser(partner).getUserType());
        assertEquals(View.GONE, on(partner, R.id.daysUntilDue).getVisibility());

    }
}
