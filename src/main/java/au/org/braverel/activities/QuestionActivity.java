/*
 * Shows a mood-selection screen for one meditation stage, hosting a MoodSelectionFragment built
 * from the stage, meditation and earlier responses that Launch packs into the intent. onCreate
 * reads those extras back under the same model TAG keys. When earlier responses are given, their
 * values are handed to the fragment once it reports that it has loaded.
 */
package au.org.braverel.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import au.org.braverel.R;
import au.org.braverel.callbacks.FragmentLoadedCallback;
import au.org.braverel.fragments.MoodSelectionFragment;
import au.org.braverel.model.Meditation;
import au.org.braverel.model.Response;
import au.org.braverel.model.Stage;
import au.org.braverel.tools.FontManager;
import au.org.braverel.tools.UserPreferences;

import java.util.ArrayList;

public class QuestionActivity extends BaseActivity {

    MoodSelectionFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topics);

        // After a configuration change the fragment manager restores the tagged fragment, so a new
        // one is only built and added when none is found; otherwise it would be added twice.
        fragment = (MoodSelectionFragment)getSupportFragmentManager().findFragmentByTag(MoodSelectionFragment.TAG);
        if (fragment == null)
        {
            Meditation meditation = getIntent().getParcelableExtra(Meditation.TAG);
            Stage stage = getIntent().getParcelableExtra(Stage.TAG);
            final ArrayList<Response> responses = getIntent().getParcelableArrayListExtra(Response.TAG);
            fragment = MoodSelectionFragment.getInstance(stage, meditation, responses);
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment, MoodSelectionFragment.TAG).commit();

            // The callback waits for the fragment's load signal because drawGhosts needs the
            // fragment's views to exist.
            if (responses != null) {
                fragment.setCallback(new FragmentLoadedCallback() {
                    @Override
                    public void didLoad() {

                        UserPreferences data = UserPreferences.getInstance();
                        data.getCurrentUser(QuestionActivity.this);
                        // Six slots, filled in the order of the responses list; a slot with no
                        // matching response stays 0.
                        int[] values = new int[6];

                        int i = 0;
                        for (Response response : responses) {
                            values[i] = response.getValue();
                            i++;
                        }
                        fragment.drawGhosts(values);
                    }
                });
            }
        }
        FontManager.overrideFonts(findViewById(android.R.id.content));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set again on every resume rather than only in onCreate.
        setTitle("Meditation");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each argument is stored under its model class's TAG, the same keys onCreate reads back;
     * responses may be null, which skips the ghost drawing.
     */
    public static void Launch(Context context, Stage stage, Meditation m, ArrayList<Response> responses)  {
        Intent intent = new Intent(context, QuestionActivity.class);        // Create the intent to start the activity
        intent.putExtra(Meditation.TAG, m);
        intent.putExtra(Response.TAG, responses);
        intent.putExtra(Stage.TAG, stage);
        context.startActivity(intent);

    }

}
