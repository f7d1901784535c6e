/*
 * Hosts an FAQFragment for the FAQ parcelable carried in the launching intent, with a Launch
 * helper that puts that FAQ under FAQ.TAG and starts the activity.
 */
package au.org.braverel.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import au.org.braverel.R;
import au.org.braverel.fragments.FAQFragment;
import au.org.braverel.model.FAQ;
import au.org.braverel.tools.FontManager;

/**
 * The Activity which hosts the FAQ page
 */
public class FAQActivity extends BaseActivity {

    FAQFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);       
		
		setContentView(R.layout.activity_topics);

        fragment = (FAQFragment)
                getSupportFragmentManager().findFragmentByTag(FAQFragment.TAG);
        // The FAQ extra is read only when no fragment was restored under FAQFragment.TAG, so
        // recreation keeps the existing fragment instead of adding another.
        if (fragment == null){
            FAQ topic = getIntent().getParcelableExtra(FAQ.TAG);
            fragment = FAQFragment.getInstance(topic);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, fragment, FAQFragment.TAG)
                    .commit();
        }

        FontManager.overrideFonts(findViewById(android.R.id.content));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up navigation to the parent; the superclass still runs and its return value is
			// passed back.
			NavUtils.navigateUpFromSameTask(this);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

    public static void Launch(Context context, FAQ faq){
        Intent intent = new Intent(context, FAQActivity.class);
        intent.putExtra(FAQ.TAG, faq);
        context.startActivity(intent);
     }
}
