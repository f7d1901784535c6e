package au.org.braverel;

import android.app.Activity;

import au.org.braverel.host.AppHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (mvn -q test -Pstart): runs the app in its host from the manifest's launcher entry and
 * prints the texts of its first screen and the analytics hits it sent. Not part of the test run.
 */
public class Start extends AppHost {

    @Test
    public void start() {
        Activity main = launch();
        System.out.println("Started " + main.getClass().getName() + " in " + main.getApplication().getClass().getName());
        for (String text : texts(main.getWindow().getDecorView()))
            System.out.println(text);
        for (ShadowLog.LogItem hit : ShadowLog.getLogsForTag("Analytics"))
            System.out.println("Analytics: " + hit.msg);
    }
}
