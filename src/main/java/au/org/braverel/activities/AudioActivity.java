/*
 * Hosts an AudioFragment for one stage's meditation, built from the Stage, Meditation and Response
 * list carried as intent extras. Launch packs those extras and starts the activity with
 * FLAG_ACTIVITY_SINGLE_TOP.
 */
package au.org.braverel.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import au.org.braverel.R;
import au.org.braverel.fragments.AudioFragment;
import au.org.braverel.model.Meditation;
import au.org.braverel.model.Response;
import au.org.braverel.model.Stage;
import au.org.braverel.tools.FontManager;

import java.util.ArrayList;

/**
 * Activity which hosts the audio page for a stage's meditation
 */
public class AudioActivity extends BaseActivity {

    Dialog dialog;

    AudioFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);       
		
		setContentView(R.layout.activity_audio);

        fragment = (AudioFragment)
                getSupportFragmentManager().findFragmentByTag(AudioFragment.TAG);
        // Extras are read only when no tagged fragment exists yet; a fragment restored after
        // recreation keeps its own state and the extras are ignored.
        if (fragment == null){
            Stage stage = getIntent().getParcelableExtra(Stage.TAG);
            Meditation meditation = getIntent().getParcelableExtra(Meditation.TAG);
            // Returns null if the intent carries no list under Response.TAG.
            ArrayList<Response> responses = getIntent().getParcelableArrayListExtra(Response.TAG);

            fragment = AudioFragment.getInstance(stage, meditation, responses);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, fragment, AudioFragment.TAG)
                    .commit();
        }

        FontManager.overrideFonts(findViewById(android.R.id.content));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Unlike the sibling activities, the home case reports the item as handled without calling
		// the superclass.
		boolean rtnVal = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			rtnVal = true;
			break;
		default:
            rtnVal = super.onOptionsItemSelected(item);
            break;
		}
		return rtnVal;
	}


    /**
     * With SINGLE_TOP, launching again while this activity is on top delivers the intent here
     * instead of creating a new instance. Only super is called and getIntent is not replaced, so
     * the current fragment stays on its original stage.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    public static void Launch(Context context, Stage stage, Meditation meditation, ArrayList<Response> responses){
        Intent intent = new Intent(context, AudioActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(Stage.TAG, stage);
        intent.putExtra(Meditation.TAG, meditation);
        intent.putExtra(Response.TAG, responses);
        context.startActivity(intent);
    }
}
