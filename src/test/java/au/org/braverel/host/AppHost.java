package au.org.braverel.host;

import android.app.Activity;
import android.content.Context;
import android.app.AlarmManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.org.braverel.tools.FacebookAuth;
import au.org.braverel.tools.UserPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device the app runs on here, shared by the start and the tests: the stand-in server is up,
 * Wi-Fi is connected, the media player knows the length of each audio file, and every run begins
 * as a new process of the app. The app itself starts as Android starts it, from the manifest's
 * launcher entry.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

    @Before
    public void startDevice() throws Exception {
        StubServer.start();
        StubServer.unavailable = false;
        controllers.clear();
        ReflectionHelpers.setStaticField(UserPreferences.class, "instance", null);
        ReflectionHelpers.setStaticField(FacebookAuth.class, "sInstance", null);
        ReflectionHelpers.setStaticField(FacebookAuth.class, "currentFacebookUser", null);
        for (String field : new String[] {"id", "name", "email"})
            System.clearProperty("facebook." + field);

        ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowMediaPlayer.setMediaInfoProvider(AppHost::mediaInfo);
        createServices();
        // An installed app is signed; here it carries a placeholder certificate.
        shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName()).signatures =
                new Signature[] {new Signature(context().getPackageName().getBytes())};
    }

    /** The process ends: requests still under way finish before the next run begins. */
    @After
    public void stopDevice() {
        settle();
    }

    /** Waits until the app's background work and its requests to the server are done. */
    protected static void settle() {
        ThreadPoolExecutor workers = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> workers.getActiveCount() == 0 && workers.getQueue().isEmpty()
                && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() == null);
    }

    /**
     * Android's part for the app's services: each service in the manifest is up with its binder
     * ready for bindService, a started intent reaches onStartCommand, and a stopped service is
     * destroyed (and made anew) once no client is bound to it.
     */
    private static final Map<String, Service> services = new HashMap<>();
    private static final Set<String> stopping = new HashSet<>();

    private static void createServices() throws Exception {
        services.clear();
        stopping.clear();
        PackageInfo info = context().getPackageManager().getPackageInfo(context().getPackageName(), PackageManager.GET_SERVICES);
        for (ServiceInfo service : info.services)
            createService(service.name);
    }

    @SuppressWarnings("unchecked")
    private static void createService(String name) {
        try {
            Service service = Robolectric.buildService((Class<Service>) Class.forName(name)).create().get();
            services.put(name, service);
            ComponentName component = new ComponentName(context(), name);
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent().setComponent(component), component, service.onBind(null));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The instance of a service that is up now; a new one once the last has been destroyed. */
    protected static Service service(Class<? extends Service> type) {
        return services.get(type.getName());
    }

    /** Delivers what the app asked of its services since the last call. */
    protected static void runServices() {
        ShadowApplication system = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = system.getNextStartedService()) != null)
            services.get(intent.getComponent().getClassName()).onStartCommand(intent, 0, 1);
        while ((intent = system.getNextStoppedService()) != null)
            stopping.add(intent.getComponent().getClassName());
        for (Map.Entry<String, Service> service : services.entrySet())
            if (shadowOf(service.getValue()).isStoppedBySelf())
                stopping.add(service.getKey());
        if (system.getBoundServiceConnections().isEmpty()) {
            for (String name : stopping) {
                services.get(name).onDestroy();
                createService(name);
            }
            stopping.clear();
        }
    }

    /** The clock reaches the next alarm the app set, and the alarm goes off. */
    protected static ShadowAlarmManager.ScheduledAlarm fireNextAlarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        alarms.fireAlarm(alarm);
        waitFor(() -> true);
        return alarm;
    }

    static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        String uri = ReflectionHelpers.getField(source, "dataSource");
        try {
            AudioFileFormat format = AudioSystem.getAudioFileFormat(new File(Uri.parse(uri).getPath()));
            return new ShadowMediaPlayer.MediaInfo((int) (format.getFrameLength() * 1000L / format.getFormat().getFrameRate()), 0);
        } catch (Exception unreadable) {
            throw new IllegalArgumentException("Not an audio file: " + uri, unreadable);
        }
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the app as the launcher does. */
    protected static Activity launch() {
        return start(context().getPackageManager().getLaunchIntentForPackage(context().getPackageName()));
    }

    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new IdentityHashMap<>();

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            controllers.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The system recreates the activity, as on a rotation: its state is saved and given to the new one. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T recreate(T activity) {
        ActivityController<T> controller = (ActivityController<T>) controllers.remove(activity);
        T again = controller.recreate().get();
        controllers.put(again, controller);
        waitFor(() -> true);
        return again;
    }

    /** Follows the app into the activity it started last. */
    protected static <T extends Activity> T next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null)
            throw new AssertionError("No activity was started");
        return start(intent);
    }

    /** Lets the main thread run until the condition holds, as replies arrive from the server. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // A frame's worth of the main thread: posted work, then layout and drawing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            runServices();
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("Timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts a person sees under a view. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown())
            return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }
}
