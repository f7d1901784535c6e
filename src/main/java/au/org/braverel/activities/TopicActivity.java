/*
 * Shows a single topic by hosting a TopicFragment built from the Topic that Launch puts into the
 * intent under Topic.TAG. Up navigation returns to the parent screen in the same task.
 */
package au.org.braverel.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import au.org.braverel.R;
import au.org.braverel.fragments.TopicFragment;
import au.org.braverel.model.Topic;
import au.org.braverel.tools.FontManager;

public class TopicActivity extends BaseActivity {

    TopicFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topics);

        // A fragment restored after recreation is reused, so the topic extra is only read and a
        // fragment only added on the first creation.
        fragment = (TopicFragment)getSupportFragmentManager().findFragmentByTag(TopicFragment.TAG);
        if (fragment == null)
        {
            Topic topic = getIntent().getParcelableExtra(Topic.TAG);
            fragment = TopicFragment.getInstance(topic);
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment, TopicFragment.TAG).commit();
        }

        FontManager.overrideFonts(findViewById(android.R.id.content));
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
     * The topic is stored under Topic.TAG, the key onCreate reads it back with.
     */
    public static void Launch(Context context, Topic topic)  {
        Intent intent = new Intent(context, TopicActivity.class);        // Create the intent to start the activity
        intent.putExtra(Topic.TAG, topic);
        context.startActivity(intent);

    }
}
