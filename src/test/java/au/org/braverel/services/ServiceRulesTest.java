/*
 * Exercises three services by binding to them and sending them intents: the play, pause, stop and
 * stop-if-paused commands of AudioService, the queue of DownloadService, and the history queue of
 * SubmitHistoryService, which posts entries to the server. bound returns the live service object,
 * so tests can read fields such as player, _downloader, submitQueue and submitResponses while the
 * static entry points drive the service. The history test registers accounts and reads their
 * history back through APIConnector to see what the server accepted.
 */
package au.org.braverel.services;

import android.content.Context;
import android.content.Intent;

import au.org.braverel.host.AppHost;
import au.org.braverel.model.APIEntities.UpdateUser;
import au.org.braverel.model.History;
import au.org.braverel.model.Meditation;
import au.org.braverel.model.Response;
import au.org.braverel.tools.APIConnector;

import com.google.gson.Gson;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules of the app's services: the audio player's commands, the download queue and the
 * history queue.
 */
public class ServiceRulesTest extends AppHost {

    /**
     * Builds a Meditation with no stages, topics or practice; filePath decides where getLocalFile
     * places its file and which host file is fetched for it.
     */
    static Meditation meditation(int id, String filePath) throws Exception {
        return new Meditation(new JSONObject("{MeditationId:" + id + ",Title:'M" + id + "',Topics:'',Poem:'',PoemAuthor:'',Body:'',"
                + "StageIds:[],TopicIds:[],File:{FileId:" + id + ",FileName:'f',FilePath:'" + filePath + "',"
                + "BucketName:'braverel-media',FileSize:16044,Duration:120},Practice:null}"));
    }

    /**
     * Binds to the service class with BIND_AUTO_CREATE and waits until onServiceConnected has
     * stored the object returned by the binder's getService method, which is called by reflection.
     * A one-element array holds the result because the anonymous connection can only write through
     * an effectively final local. Because the cast is unchecked, a binder that returns another
     * type fails at the caller.
     */
    @SuppressWarnings("unchecked")
    static <T> T bound(Class<T> type) {
        Object[] service = new Object[1];
        context().bindService(new Intent(context(), type), new android.content.ServiceConnection() {
            @Override
            public void onServiceConnected(android.content.ComponentName name, android.os.IBinder binder) {
                service[0] = org.robolectric.util.ReflectionHelpers.callInstanceMethod(binder, "getService");
            }

            @Override
            public void onServiceDisconnected(android.content.ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        waitFor(() -> service[0] != null);
        return (T) service[0];
    }

    @Test
    public void theAudioServicePlaysPausesStopsAndStopsOnlyWhenPaused() throws Exception {
        Meditation meditation = meditation(1, "audio/arriving.wav");
        java.io.File local = meditation.getFile().getLocalFile(context());
        // Files.copy needs the parent directory to exist, and it fails if the target already
        // exists.
        local.getParentFile().mkdirs();
        Files.copy(Paths.get("stubs/server/files/braverel-media/audio/arriving.wav"), local.toPath());
        AudioService audio = bound(AudioService.class);

        AudioService.Play(context(), meditation);
        waitFor(() -> audio.player != null && audio.player.isPlaying());
        // Stop-if-paused sent while playing is ignored.
        context().startService(AudioService.getStopIfPausedIntent(context()));
        waitFor(() -> true);
        assertTrue(audio.player.isPlaying());
        // The pause intent toggles: the first one pauses and the second resumes.
        context().startService(AudioService.getPauseIntent(context()));
        waitFor(() -> !audio.player.isPlaying());
        context().startService(AudioService.getPauseIntent(context()));
        waitFor(() -> audio.player.isPlaying());
        // Once paused again, stop-if-paused releases the player and progress reads 0.
        context().startService(AudioService.getPauseIntent(context()));
        context().startService(AudioService.getStopIfPausedIntent(context()));
        waitFor(() -> audio.player == null);
        assertEquals(0f, audio.getProgress(), 0f);

        Meditation another = meditation(2, "audio/walking.wav");
        // Gives the second meditation its own copy in the same directory, so Play finds it
        // locally.
        Files.copy(local.toPath(), another.getFile().getLocalFile(context()).toPath());
        AudioService.Play(context(), another);
        waitFor(() -> audio.player != null && audio.player.isPlaying());
        // The stop intent releases the player without a pause first.
        context().startService(AudioService.getStopIntent(context()));
        waitFor(() -> audio.player == null);
        // The same meditation plays again once stopped.
        AudioService.Play(context(), another);
        waitFor(() -> audio.player != null && audio.player.isPlaying());
        context().startService(AudioService.getStopIntent(context()));
        waitFor(() -> audio.player == null);
    }

    @Test
    public void theDownloadQueueFetchesOneAtATimeAndSkipsWhatTheHostLacks() throws Exception {
        DownloadService downloads = bound(DownloadService.class);
        Meditation first = meditation(1, "audio/arriving.wav");
        Meditation missing = meditation(2, "audio/missing.wav");
        Meditation third = meditation(3, "audio/walking.wav");
        for (Meditation meditation : Arrays.asList(first, missing, third))
            DownloadService.BeginDownload(context(), meditation);
        runServices();
        // Right after the services run, ids 2 and 3 both count as downloading, so queued entries
        // report true before their turn.
        assertTrue(downloads.isDownloading(2));
        assertTrue(downloads.isDownloading(3));
        // When 3 is done the queue has drained: the present files are stored and the missing one
        // is not, the last id stays current, and _downloader is cleared.
        waitFor(() -> !downloads.isDownloading(3));
        assertTrue(first.getFile().getLocalFile(context()).exists());
        assertFalse(missing.getFile().getLocalFile(context()).exists());
        assertTrue(third.getFile().getLocalFile(context()).exists());
        assertEquals(3, downloads.getCurrentMeditationId());
        assertNull(downloads._downloader);
    }

    /**
     * Registers a new account through auth/register and returns its minder id, waiting until the
     * callback sets a value above 0. System.nanoTime makes each email address unique, so each call
     * creates a new account.
     */
    static int register() {
        int[] id = new int[1];
        APIConnector<UpdateUser> connector = new APIConnector<>("auth/register", APIConnector.HTTP_POST, new UpdateUser());
        connector.setPostData(Arrays.asList(new BasicNameValuePair("EmailAddress", "queue" + System.nanoTime() + "@mail.example"),
                new BasicNameValuePair("DateOfBirth", "1990-01-01"), new BasicNameValuePair("Password", "secret1")));
        connector.executeForResultAsync(new APIConnector.ConnectorResultListener<UpdateUser>() {
            @Override
            public void OnPostExecute(UpdateUser result, String errorMessage) {
                id[0] = result.getMinderID();
            }
        });
        waitFor(() -> id[0] > 0);
        return id[0];
    }

    /**
     * Fetches an account's history from accounts/{id}/history and returns the meditation ids in
     * the order the server returns them. A separate done flag ends the wait, because an empty list
     * is a valid result.
     */
    static List<Integer> historyOf(int minderId) {
        List<Integer> meditations = new ArrayList<>();
        APIConnector<History> connector = new APIConnector<>("accounts/" + minderId + "/history", APIConnector.HTTP_GET, new History());
        boolean[] done = new boolean[1];
        connector.executeForResultAsync(new APIConnector.ConnectorListListener<History>() {
            @Override
            public void OnPostExecute(ArrayList<History> results, String errorMessage) {
                for (History history : results)
                    meditations.add(history.getMeditationId());
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        return meditations;
    }

    /**
     * Serialises one History with Gson, for the given account and meditation and holding a single
     * Response, in the string form that SubmitHistoryService.SubmitHistory takes.
     */
    static String history(int minderId, int meditationId) {
        return new Gson().toJson(new History(1, meditationId, minderId, new ArrayList<>(Arrays.asList(new Response(10, 40)))));
    }

    @Test
    public void historyIsPostedInTurnAndAFailedOneWaitsForTheNextSubmission() {
        SubmitHistoryService submitter = bound(SubmitHistoryService.class);
        int minder = register();
        SubmitHistoryService.SubmitHistory(context(), history(minder, 1));
        SubmitHistoryService.SubmitHistory(context(), history(minder + 1, 2));
        SubmitHistoryService.SubmitHistory(context(), history(minder, 3));
        runServices();
        // Once only the refused entry is left, it is tried once more and then waits.
        waitFor(() -> submitter.submitResponses == null && submitter.submitQueue.size() == 1);
        // Entries queued after the refused one still post, so the account holds 1 and 3.
        assertEquals(Arrays.asList(1, 3), historyOf(minder));

        // The next registration receives the id that the held entry was waiting for.
        assertEquals(minder + 1, register());
        SubmitHistoryService.SubmitHistory(context(), history(minder + 1, 1));
        // Another submission also retries the held entry; once the queue is empty, that account
        // holds both 1 and 2.
        waitFor(() -> submitter.submitQueue.isEmpty() && submitter.submitResponses == null);
        assertEquals(Arrays.asList(1, 2), historyOf(minder + 1));
    }
}
