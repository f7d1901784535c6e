/*
 * Shows meditations by period in a seven-page pager, with one button per page that both selects
 * and highlights it. On resume a background DataLoader reads stages and meditations from local
 * storage; on the main thread it then fills the pager and starts three server downloads for
 * stages, meditations and the user's history. Downloaded stages and meditations are shown only if
 * local storage had none, and are always saved for later loads. The first time stages appear, the
 * pager jumps to the page matching the user's due date. Fragments pull the shared lists through
 * the getters, which return null until the first load ends.
 */
package au.org.braverel.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import au.org.braverel.R;
import au.org.braverel.adapters.TimelineFragmentAdapter;
import au.org.braverel.model.History;
import au.org.braverel.model.Meditation;
import au.org.braverel.model.Stage;
import au.org.braverel.model.User;
import au.org.braverel.tools.APIConnector;
import au.org.braverel.tools.DateFormatManager;
import au.org.braverel.tools.DimensionConverter;
import au.org.braverel.tools.FontManager;
import au.org.braverel.tools.UserPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

/**
 * Handles logic around displaying lists of meditations together. Timeline = a view of meditations
 * for a specific period in time
 */
public class TimelineActivity extends BaseActivity implements AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener {

    private CharSequence mDrawerTitle = getTitle();
    ArrayList<Stage> stages;
    ArrayList<Meditation> meditations;
    ArrayList<History> history;
    DataLoader dataLoader;
    private ViewPager fragmentPager;
    private TimelineFragmentAdapter fragmentAdapter;
    /**
     * Makes the due-date jump happen once, whether stages first arrive from local storage or from
     * the server.
     */
    boolean firstLoad = true;

    View topLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeline);

        fragmentPager =  (ViewPager) findViewById(R.id.pager);
        fragmentAdapter = new TimelineFragmentAdapter(this.getSupportFragmentManager());
        fragmentPager.setAdapter(fragmentAdapter);
        fragmentPager.setOnPageChangeListener(this);
        topLayout = findViewById(R.id.top_layout);

        findViewById(R.id.first_trimester_button).setOnClickListener(new TrimesterButtonClickListener(1));
        findViewById(R.id.second_trimester_button).setOnClickListener(new TrimesterButtonClickListener(2));
        findViewById(R.id.third_trimester_button).setOnClickListener(new TrimesterButtonClickListener(3));
        findViewById(R.id.fourth_trimester_button).setOnClickListener(new TrimesterButtonClickListener(4));
        findViewById(R.id.fifth_trimester_button).setOnClickListener(new TrimesterButtonClickListener(5));
        findViewById(R.id.sixth_trimester_button).setOnClickListener(new TrimesterButtonClickListener(6));
        findViewById(R.id.seventh_trimester_button).setOnClickListener(new TrimesterButtonClickListener(7));

        // Highlights the first button at start, since the pager sends no selection event for its
        // initial page.
        onPageSelected(0);
        FontManager.overrideFonts(findViewById(android.R.id.content));

    }

    @Override
    public void onResume() {
        super.onResume();
        // A load runs only when none is pending; DataLoader clears the field when it finishes, so
        // each later resume starts a fresh read and download round.
        if (dataLoader == null) {
            dataLoader = new DataLoader();
            dataLoader.execute();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops onPostExecute from running against a destroyed activity.
        if (dataLoader != null)
            dataLoader.cancel(true);
    }

    /**
     * The pager's page index is the index into stages. This is only valid once stages are loaded;
     * before then, when a page the system restores is made, it is null.
     */
    public Stage getCurrentStage() {
        if (stages == null)
            return null;
        return stages.get(fragmentPager.getCurrentItem());
    }

    @Override
    public void setTitle(CharSequence title) {
        // Stores the title as well as showing it.
        mDrawerTitle = title;
        super.setTitle(title);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

       switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public ArrayList<Meditation> getMeditations() {
        return meditations;
    }

    public ArrayList<History> getHistory() {
        return history;
    }

    /**
     * Returns null for the last stage, and before the stages have loaded. A stage not in the list
     * gives index -1, so the first stage is returned.
     */
    public Stage getNextStage(Stage stage) {
        if (stages == null)
            return null;
        int index = stages.indexOf(stage);
        if (index + 1 < stages.size())
            return stages.get(index+1);
        else
            return null;
    }

    public void goToNextStage() {
        fragmentPager.setCurrentItem(fragmentPager.getCurrentItem() + 1, true);
    }

    /**
     * Downloads the stages, displays them if none were loaded yet and saves them
     */
    public void downloadStages() {

        // make the request
        APIConnector<Stage> registerAPIConnector = new APIConnector<>("stages", APIConnector.HTTP_GET, new Stage());

        registerAPIConnector.executeForResultAsync(new APIConnector.ConnectorListListener<Stage>() {
            @Override
            public void OnPostExecute(ArrayList<Stage> result, String errorMessage) {
                if (result != null) {
                    // The server list replaces the shown stages only when local storage had none;
                    // stages is already non-null here because downloads start from DataLoader
                    // after it sets the lists.
                    if (stages.size() == 0) {
                        stages = result;
                        fragmentAdapter.setStages(result);
                        setStageOnTrimester();
                    }
                    // Saved whether or not they were shown, so the next local load finds them.
                    for (Stage stage : result)
                        stage.saveRecord();
                }
            }
        });

    }

    private void setStageOnTrimester()
    {
        // Runs only once, so later loads never move the page the user is viewing.
        if (firstLoad)
        {
            firstLoad = false;
            User user = UserPreferences.getInstance().getCurrentUser(this);
            try
            {
                Date temp = DateFormatManager.dateRepresentationToUserDate(user.getDueDate());
                Calendar today = Calendar.getInstance();
                // Whole days between now and the due date, truncated toward zero, so less than one
                // day either side counts as 0 and takes the before-due branch.
                long days = (temp.getTime() - today.getTimeInMillis()) / (1000*60*60*24);

                // Up to the due date: under 90 days to go selects page 2, under 180 page 1, and
                // under 210 page 0. 210 or more leaves the pager where it is. Example: 100 days to
                // go selects page 1.
                if (days >= 0) {
                    if (days < 90)
                        fragmentPager.setCurrentItem(2);
                    else if (days < 180)
                        fragmentPager.setCurrentItem(1);
                    else if (days < 210)
                        fragmentPager.setCurrentItem(0);
                }
                else {
                    // Here the date passed by at least one full day, so days is 1 or more. Earlier
                    // branches catch smaller values, so the pages are in effect: 1 to 89 days
                    // gives page 3, 90 to 179 page 4, 180 to 209 page 5, 210 or more page 6.
                    // Example: 150 days after the due date selects page 4.
                    days = (today.getTimeInMillis() - temp.getTime()) / (1000*60*60*24);
                    if (0 < days && days < 90)
                        fragmentPager.setCurrentItem(3);
                    else if (61 < days && days < 180)
                        fragmentPager.setCurrentItem(4);
                    else if (131 < days && days < 210)
                        fragmentPager.setCurrentItem(5);
                    else
                        fragmentPager.setCurrentItem(6);
                }

            }
            catch (Exception ex)
            {
                // Any failure reading or parsing the user's due date falls back to the first page.
                Log.d(TAG, ex.getLocalizedMessage());
                fragmentPager.setCurrentItem(0);
            }

        }
    }

    /**
     * Downloads the meditations, shows them if none were loaded yet and saves them
     */
    public void downloadTimeline() {
        // make the request
        APIConnector<Meditation> registerAPIConnector = new APIConnector<>("meditations", APIConnector.HTTP_GET, new Meditation());

        registerAPIConnector.executeForResultAsync(new APIConnector.ConnectorListListener<Meditation>() {
            @Override
            public void OnPostExecute(ArrayList<Meditation> result, String errorMessage) {
                if (result != null) {
                    if (meditations.size() == 0) {
                        meditations = result;
                        fragmentAdapter.updateMeditations();
                    }
                    for (Meditation med : result)
                        med.saveRecord();
                }
            }
        });
    }

    public void downloadHistory() {
        UserPreferences appData = UserPreferences.getInstance();
        // The history endpoint path is built from the current user's minder ID.
        int minderId = appData.getCurrentUser(this).getMinderID();

        // make the request
        APIConnector<History> registerAPIConnector = new APIConnector<>("accounts/" + minderId + "/history", APIConnector.HTTP_GET, new History());
        registerAPIConnector.executeForResultAsync(new APIConnector.ConnectorListListener<History>() {
            @Override
            public void OnPostExecute(ArrayList<History> result, String errorMessage) {
                if (result != null) {
                    // Unlike stages and meditations, history is not stored locally and every
                    // successful download replaces the shown list.
                    history  = result;
                    fragmentAdapter.updateHistory();
                }
            }
        });
    }

    public void setTopMargin(int height)
    {
        ViewGroup.MarginLayoutParams imageParams =
                (ViewGroup.MarginLayoutParams) topLayout.getLayoutParams();
        // The top margin is a fixed 10dp, converted to pixels, plus the given height in pixels.
        imageParams.topMargin = DimensionConverter.convertDPItoPX(this,10) + height;
        topLayout.setLayoutParams(imageParams);
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int i) {
        
        findViewById(R.id.first_trimester_button).setSelected(false);
        findViewById(R.id.second_trimester_button).setSelected(false);
        findViewById(R.id.third_trimester_button).setSelected(false);
        findViewById(R.id.fourth_trimester_button).setSelected(false);
        findViewById(R.id.fifth_trimester_button).setSelected(false);
        findViewById(R.id.sixth_trimester_button).setSelected(false);
        findViewById(R.id.seventh_trimester_button).setSelected(false);

        // All seven buttons were cleared above, so exactly one stays highlighted for pages 0 to 6
        // and none for any other index.
        switch (i) {
            case 0:
                findViewById(R.id.first_trimester_button).setSelected(true);
                break;
            case 1:
                findViewById(R.id.second_trimester_button).setSelected(true);
                break;
            case 2:
                findViewById(R.id.third_trimester_button).setSelected(true);
                break;
            case 3:
                findViewById(R.id.fourth_trimester_button).setSelected(true);
                break;
            case 4:
                findViewById(R.id.fifth_trimester_button).setSelected(true);
                break;
            case 5:
                findViewById(R.id.sixth_trimester_button).setSelected(true);
                break;
            case 6:
                findViewById(R.id.seventh_trimester_button).setSelected(true);
                break;
        }

        // Passes the selection on so the adapter can react to the page change.
        fragmentAdapter.onPageSelected(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Reads stored stages and meditations off the main thread, then publishes them and starts the
     * downloads on the main thread. A read failure is swallowed, keeping whatever was read before
     * it.
     */
    class DataLoader extends AsyncTask<Void, Void, Void> {
        // Read into the loader's own lists, which replace the screen's lists on the main thread.
        ArrayList<Stage> stages;
        ArrayList<Meditation> meditations;

        @Override
        protected Void doInBackground(Void... voids) {
            stages = new ArrayList<Stage>();
            meditations = new ArrayList<>();

            try {
                Iterator<Stage> stageIterator = Stage.findAll(Stage.class);
                while (stageIterator.hasNext())
                    stages.add(stageIterator.next());
                Iterator<Meditation> meditationIterator = Meditation.findAll(Meditation.class);
                while (meditationIterator.hasNext())
                    meditations.add(meditationIterator.next());
            }
            catch (Exception ex) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Cleared first so that onResume can start a new loader after this one finishes.
            dataLoader = null;
            TimelineActivity.this.stages = stages;
            TimelineActivity.this.meditations = meditations;
            // Empty local data leaves the adapter untouched; the downloads below then fill it.
            if (stages.size() > 0) {
                fragmentAdapter.setStages(stages);
                setStageOnTrimester();
            }
            if (meditations.size() > 0)
                fragmentAdapter.updateMeditations();
            // Started only after the lists are set, because the download callbacks check the
            // lists' sizes.
            downloadStages();
            downloadTimeline();
            downloadHistory();
        }
    }

    class TrimesterButtonClickListener implements View.OnClickListener {

        private int trimester;

        public TrimesterButtonClickListener(int trimester)
        {
            this.trimester = trimester;

        }

        @Override
        public void onClick(View view) {

            // Buttons are numbered from 1 and pages from 0, so button 3 scrolls to page 2.
            fragmentPager.setCurrentItem(trimester-1, true);

        }
    }
}
