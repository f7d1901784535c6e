/*
 * Sends real form POSTs through the app's API connector to the stub server and checks which error
 * text reaches the listener for each kind of refusal. It also checks that the signed-in user and
 * the reminder id counter are read back from storage rather than held only in memory, and that
 * analytics events fire only on exact milestone totals. The post helper turns the asynchronous
 * connector into a blocking call, and events() reads back the hits that the EasyTracker stub
 * writes to the log under the tag "Analytics".
 */
package au.org.braverel.tools;

import au.org.braverel.App;
import au.org.braverel.host.AppHost;
import au.org.braverel.model.APIEntities.Empty;
import au.org.braverel.model.User;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The rules under the jobs: how APIConnector reads the server's answers, how the signed-in user
 * outlives the process, the reminder ids, and the analytics milestones.
 */
public class ConnectorAndPreferencesTest extends AppHost {

    /**
     * Returns {"result" or "no result", error message} for one form POST; outcome[0] is set only
     * inside the listener, so the wait below ends once the listener has run.
     */
    static String[] post(String path, NameValuePair... form) {
        String[] outcome = new String[2];
        APIConnector<Empty> connector = new APIConnector<>(path, APIConnector.HTTP_POST, new Empty());
        connector.setPostData(Arrays.asList(form));
        connector.executeForResultAsync(new APIConnector.ConnectorResultListener<Empty>() {
            @Override
            public void OnPostExecute(Empty result, String errorMessage) {
                outcome[0] = result == null ? "no result" : "result";
                outcome[1] = errorMessage;
            }
        });
        waitFor(() -> outcome[0] != null);
        return outcome;
    }

    @Test
    public void theConnectorParsesSuccessAndReadsTheRefusalsField() {
        // A fresh address per run, since the stub server keeps accounts in memory and a reused
        // address would be refused as a duplicate.
        String email = "someone" + System.nanoTime() + "@mail.example";
        // With no DateOfBirth the stub server answers 400 with a body keyed by that field, and the
        // expected error is that field's text, with no result.
        assertEquals(Arrays.asList("no result", "A date of birth is required"), Arrays.asList(post("auth/register",
                new BasicNameValuePair("EmailAddress", email), new BasicNameValuePair("Password", "secret1"))));
        // With a date of birth the account is created and its profile returned, so there is a
        // result and the error is null.
        assertEquals(Arrays.asList("result", null), Arrays.asList(post("auth/register",
                new BasicNameValuePair("EmailAddress", email), new BasicNameValuePair("Password", "secret1"),
                new BasicNameValuePair("DateOfBirth", "1990-01-01"))));
        // Same address again: the duplicate check comes before the date check, and register never
        // requires a password, so the missing password is not what gets reported.
        assertEquals(Arrays.asList("no result", "An account with that email address already exists"), Arrays.asList(post("auth/register",
                new BasicNameValuePair("EmailAddress", email), new BasicNameValuePair("DateOfBirth", "1990-01-01"))));
        assertEquals(Arrays.asList("no result", "The email or password is incorrect"), Arrays.asList(post("auth/login",
                new BasicNameValuePair("EmailAddress", email), new BasicNameValuePair("Password", "wrong"))));
        // The stub answers an unknown path with 404 and a body reading "No such resource", yet the
        // expected message names only the status.
        assertEquals(Arrays.asList("no result", "Server error 404."), Arrays.asList(post("no/such/path")));
    }

    @Test
    public void theSignedInUserOutlivesTheProcessUntilSignOut() {
        User user = new User();
        user.setMinderID(7);
        user.setFirstName("Sam");
        user.setLastName("Lee");
        UserPreferences.getInstance().setCurrentUser(context(), user);
        // Clearing the singleton forces getInstance to build a new object, so the user read next
        // has to come from storage, not from the old instance.
        ReflectionHelpers.setStaticField(UserPreferences.class, "instance", null);
        User restored = UserPreferences.getInstance().getCurrentUser(context());
        assertEquals(7, restored.getMinderID());
        assertEquals("Lee", restored.getLastName());

        // A second store: a new StoredLogin instance must read back what another instance wrote.
        new StoredLogin(context()).storeCurrentUser(user);
        assertEquals("Sam", new StoredLogin(context()).getLogedInUser().getFirstName());

        // Setting null acts as sign-out; after another reset nothing is read back, while
        // getInstance still yields an object.
        UserPreferences.getInstance().setCurrentUser(context(), null);
        ReflectionHelpers.setStaticField(UserPreferences.class, "instance", null);
        assertNull(UserPreferences.getInstance().getCurrentUser(context()));
        assertNotNull(UserPreferences.getInstance());
    }

    @Test
    public void reminderIdsCountUpAcrossInstances() {
        // Two separate instances give 1 then 2, so the count is kept in storage shared between
        // them, not in the instance.
        assertEquals(1, new StoredIDCounter(context()).getUniqueID());
        assertEquals(2, new StoredIDCounter(context()).getUniqueID());
    }

    /**
     * The EasyTracker stub logs each hit as type, category, action and label joined by spaces, so
     * "event event complete_meditation 1_complete" is an event hit with category "event" and label
     * "1_complete".
     */
    static List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics"))
            events.add(item.msg);
        return events;
    }

    @Test
    public void onlyExactMilestoneTotalsSendAnEvent() {
        App app = App.getInstance();
        // Counts 1 to 5 are reached, but only 1 and 5 are expected to log an event.
        for (int i = 0; i < 5; i++)
            app.incrementCount();
        // Running minute totals go 8, 10, 15; only 10 is expected to send an event.
        app.addMinutes(8);
        app.addMinutes(2);
        app.addMinutes(5);
        assertEquals(Arrays.asList("event event complete_meditation 1_complete", "event event complete_meditation 5_complete",
                "event event mins_complete 10_mins"), events());
    }
}
