/*
 * Hosts a ChangePasswordFragment, which needs no arguments, and provides a Launch helper that
 * starts the activity with a plain intent.
 */
package au.org.braverel.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import au.org.braverel.R;
import au.org.braverel.fragments.ChangePasswordFragment;
import au.org.braverel.tools.FontManager;

/**
 * Activity for changing password
 */
public class ChangePasswordActivity extends BaseActivity {

    ChangePasswordFragment fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);       
		
		setContentView(R.layout.activity_topics);

        // Reuses the fragment restored by the fragment manager after recreation and only adds a
        // new one when none is found under its tag, avoiding a second copy in the container.
        fragment = (ChangePasswordFragment) getSupportFragmentManager().findFragmentByTag(ChangePasswordFragment.TAG);
        if (fragment == null){
            fragment = new ChangePasswordFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content_frame, fragment, ChangePasswordFragment.TAG)
                    .commit();
        }

        FontManager.overrideFonts(findViewById(android.R.id.content));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Goes to the parent activity; the superclass is still called and its result returned.
			NavUtils.navigateUpFromSameTask(this);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

    public static void Launch(Context context){
        Intent intent = new Intent(context, ChangePasswordActivity.class);
        context.startActivity(intent);
    }
}
