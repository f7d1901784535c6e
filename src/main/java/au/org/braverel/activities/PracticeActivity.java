/*
 * Shows one practice in a PracticeFragment: Launch puts the Practice in the intent, onCreate adds
 * the fragment under its tag unless recreation already restored it, and the home button navigates
 * up.
 */
package au.org.braverel.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import au.org.braverel.R;
import au.org.braverel.fragments.PracticeFragment;
import au.org.braverel.model.Practice;
import au.org.braverel.tools.FontManager;

public class PracticeActivity extends BaseActivity {

	PracticeFragment fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topics);
		
		
		// Looks up by tag first so a recreated activity reuses the restored fragment rather than
		// adding a duplicate.
		fragment =  (PracticeFragment) getSupportFragmentManager().findFragmentByTag(PracticeFragment.TAG);
		
		if(fragment == null){
			
			Practice practice = getIntent().getParcelableExtra(Practice.TAG);
			fragment = PracticeFragment.getInstance(practice);
			getSupportFragmentManager()
							.beginTransaction()
							.add(R.id.content_frame, fragment, PracticeFragment.TAG)
							.commit();
		}
		
		FontManager.overrideFonts(findViewById(android.R.id.content));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
			
			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(this);
				break;
		}
		
		// The base class is still called after up navigation, and its result is returned for every
		// item.
		return super.onOptionsItemSelected(item);
	}
	
	public static void Launch(Context context, Practice practice){
    	Intent intent = new Intent(context, PracticeActivity.class);
    	
    	intent.putExtra(Practice.TAG, practice);
    	
    	context.startActivity(intent);
	}

}
