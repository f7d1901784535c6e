/*
 * Shows one meditation within a stage: its title, topics, body, poem, duration and a count of how
 * often the user has completed it, plus a button that starts the session. getInstance stores the
 * stage and meditation as Parcelable arguments, and onCreateView reads them back before
 * initialiseViews fills the views. initialiseViews ends by calling downloadHistory, which fetches
 * the user's history and fills in the completed count when the reply arrives. The start button
 * opens QuestionActivity with the stage and meditation and finishes the host activity.
 */
package au.org.braverel.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import au.org.braverel.R;
import au.org.braverel.activities.QuestionActivity;
import au.org.braverel.model.History;
import au.org.braverel.model.Meditation;
import au.org.braverel.model.Stage;
import au.org.braverel.tools.APIConnector;
import au.org.braverel.tools.FontManager;
import au.org.braverel.tools.UserPreferences;

import java.util.ArrayList;

public class MeditationDetailFragment extends Fragment {

	public static String TAG = MeditationDetailFragment.class.getSimpleName();
	private Button startSessionButton;
	
	TextView completedText;

	public static MeditationDetailFragment getInstance(Stage stage,
			Meditation meditation) {
		MeditationDetailFragment fragment = new MeditationDetailFragment();
		fragment.stage = stage;
		fragment.meditation = meditation;
		// Kept in the arguments too, so a recreated fragment still has them.
		Bundle arguments = new Bundle();
		arguments.putParcelable(Stage.TAG, stage);
		arguments.putParcelable(Meditation.TAG, meditation);
		fragment.setArguments(arguments);
		return fragment;
	}

	Stage stage;

	Meditation meditation;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Overwrites the fields set in getInstance with the copies from the arguments, so both
		// creation paths end up with the same values.
		stage = getArguments().getParcelable(Stage.TAG);
		meditation = getArguments().getParcelable(Meditation.TAG);

		View layout = inflater
				.inflate(R.layout.meditation_detail_fragment, container, false);
		initialiseViews(layout, inflater, container);
		FontManager.overrideFonts(layout);
		((ActionBarActivity) this.getActivity()).getSupportActionBar()
				.setDisplayShowCustomEnabled(true);
		return layout;
	}

	private void initialiseViews(View layout, LayoutInflater inflater,
			ViewGroup container) {

		this.startSessionButton = (Button)layout.findViewById(R.id.startSessionButton);

		startSessionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				QuestionActivity.Launch(getActivity(), stage, meditation, null);
				// Finishing the host activity means pressing back from the session does not return
				// to this detail screen.
				getActivity().finish();
			}
		});

		TextView titleText = (TextView) layout.findViewById(R.id.title_text);
		TextView topicsText = (TextView) layout.findViewById(R.id.topics_text);
		TextView contentText = (TextView) layout
				.findViewById(R.id.content_text);
		TextView poemText = (TextView) layout.findViewById(R.id.poem_text);
		TextView poemAuthorText = (TextView) layout
				.findViewById(R.id.poem_author_text);

		titleText.setText(meditation.getTitle());
		topicsText.setText(meditation.getTopics());
		contentText.setText(meditation.getBody());
		poemText.setText(meditation.getPoem());

		poemAuthorText.setText(meditation.getPoemAuthor());

		TextView timeText = (TextView) layout.findViewById(R.id.time_text);
		this.completedText = (TextView) layout
				.findViewById(R.id.completed_text);

		timeText.setText(meditation.getDurationShort());
		View detailLayout = layout.findViewById(R.id.detail_layout);
		// Stage ids up to 3 take the pre-baby colour and higher ids the baby colour; for example,
		// stage 4 is the first to use baby_color.
		if (stage.getStageId() <= 3) {// pre birth
			detailLayout.setBackgroundResource(R.color.pre_baby_color);
		} else {
			detailLayout.setBackgroundResource(R.color.baby_color);
		}
		
		this.downloadHistory();

	}

	
	public void downloadHistory() {
		
		
		UserPreferences appData = UserPreferences.getInstance();
		// Assumes a current user is stored; its minder id selects the account whose history is
		// fetched.
		int minderId = appData.getCurrentUser(getActivity()).getMinderID();
		
		
		APIConnector<History> registerAPIConnector = new APIConnector<History>(
					"accounts/" + minderId + "/history",
					APIConnector.HTTP_GET, new History());

			registerAPIConnector
					.executeForResultAsync(new APIConnector.ConnectorListListener<History>() {

						@Override
						public void OnPostExecute(ArrayList<History> result,
								String message) {

							// A null result leaves the completed count at its layout text; the
							// message is not read.
							if (result != null) {
								int historyCount = 0;
								for (History h : result) {
									// Counts entries that match both the meditation and the stage,
									// so the same meditation done under another stage is not
									// counted; for example, three matching entries show "3".
									if(
											h.getMeditationId() == meditation.getMeditationId() &&
											h.getStageId() == stage.getStageId()
									  ) {
										
										historyCount++;
										
									}
								}
								
								completedText.setText(String.valueOf(historyCount));
								
							} 
						}
					});
		
}
}
