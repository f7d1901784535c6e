/*
 * Shows the topic list: sets the layout, places a single TopicsFragment in the content frame under
 * its tag, then applies app fonts.
 */
package au.org.braverel.activities;

import android.os.Bundle;

import au.org.braverel.R;
import au.org.braverel.fragments.TopicsFragment;
import au.org.braverel.tools.FontManager;

/**
 * The Activity which hosts the list of topics
 */
public class TopicsActivity extends BaseActivity {
    TopicsFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topics);

        // After recreation the restored fragment is found by tag, so a new one is added only when
        // none exists.
        fragment = (TopicsFragment) getSupportFragmentManager().findFragmentByTag(TopicsFragment.TAG);
        if (fragment == null) {
            fragment = TopicsFragment.getInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment, TopicsFragment.TAG).commit();
        }
        FontManager.overrideFonts(findViewById(android.R.id.content));
    }
}
