/*
 * Hosts an AboutFragment built from the About parcelable passed in the launching intent, and
 * offers a static Launch helper that packs that extra and starts the activity.
 */
package au.org.braverel.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import au.org.braverel.R;
import au.org.braverel.fragments.AboutFragment;
import au.org.braverel.model.About;
import au.org.braverel.tools.FontManager;

/**
 * The Activity which hosts the About page
 */
public class AboutActivity extends BaseActivity {

    AboutFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);       
		
		setContentView(R.layout.activity_topics);

        // On recreation the fragment manager restores the tagged fragment, so a new one is only
        // created and added on first launch; adding it every time would stack duplicates.
        fragment = (AboutFragment)
                getSupportFragmentManager().findFragmentByTag(AboutFragment.TAG);
        if (fragment == null){
            About topic = getIntent().getParcelableExtra(About.TAG);
            fragment = AboutFragment.getInstance(topic);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, fragment, AboutFragment.TAG)
                    .commit();
        }

        FontManager.overrideFonts(findViewById(android.R.id.content));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Navigates to the declared parent activity, then still falls through to the
			// superclass and returns its result.
			NavUtils.navigateUpFromSameTask(this);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

    public static void Launch(Context context, About faq){
        Intent intent = new Intent(context, AboutActivity.class);
        intent.putExtra(About.TAG, faq);
        context.startActivity(intent);
    }
}
