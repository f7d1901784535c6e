/*
 * Shows the meditations of one stage in rows inflated from the layout resource passed in. Every
 * row gets a title and duration. When the layout has a practice title view, the row also gets the
 * practice title, a completion tick, stage-colored lines and click handling. Completion comes from
 * scanning the hosting TimelineActivity's history for an entry with the same meditation and stage
 * ids. Tapping the meditation part or the practice part of a row logs an analytics event and opens
 * the matching screen.
 */
package au.org.braverel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import au.org.braverel.R;
import au.org.braverel.activities.MeditationDetailActivity;
import au.org.braverel.activities.PracticeActivity;
import au.org.braverel.activities.TimelineActivity;
import au.org.braverel.model.History;
import au.org.braverel.model.Meditation;
import au.org.braverel.model.Stage;
import au.org.braverel.tools.FontManager;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class MeditationAdapter extends ArrayAdapter<Meditation> {

	Context context;
	/**
	 * The layout inflated for every new row; it decides whether the extra views handled below
	 * exist.
	 */
	int listResource;	
	Stage stage;
	/**
	 * When true, the completion tick is hidden but still takes its space; setIsEveryday changes it
	 * for rows drawn afterwards.
	 */
	boolean isEveryday;

	public MeditationAdapter(Context context, int resource, Stage stage, boolean isEveryday) {
		super(context, resource);
		this.context = context;
		this.stage = stage;
		this.listResource = resource;
		this.isEveryday = isEveryday;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(listResource,
					parent, false);
			FontManager.overrideFonts(convertView);

		}

		Meditation meditation = getItem(position);

		// Title
		TextView meditation_title_text = (TextView) convertView
				.findViewById(R.id.meditation_title);
		meditation_title_text.setText(meditation.getTitle());

		// Duration
		TextView duration_text = (TextView) convertView
				.findViewById(R.id.duration_text);
		duration_text.setText(meditation.getDurationAsString());

		TextView practiceTitle = (TextView) convertView
				.findViewById(R.id.practice_title);

		// Layouts without a practice title skip everything below, so those rows show only the
		// title and duration.
		if (practiceTitle != null) {

			// Practice Title
			if (meditation.getPractice() != null)
				practiceTitle.setText(meditation.getPractice().getTitle());
			else
				practiceTitle.setText("");

			boolean isComplete = false;

			ImageView meditationCompleteImage = (ImageView) convertView
					.findViewById(R.id.meditation_complete_image);

			// Requires the adapter's context to be a TimelineActivity whenever this layout is
			// used; any other context makes this cast throw ClassCastException.
			TimelineActivity activity = (TimelineActivity) this.getContext();
			if (activity.getHistory() != null) {
				// A row counts as complete if any history entry has the same meditation id and
				// this stage's id. A null history leaves every row incomplete.
				for (History history : activity.getHistory()) {
					if (history.getMeditationId() == meditation
							.getMeditationId()
							&& history.getStageId() == stage.getStageId()) {
						isComplete = true;
						break;
					}
				}

			}

			// Click Listener for the Meditation, open Information and
			// Practice,
			new MeditationClickListener(meditation, convertView);

			View topLineView = convertView.findViewById(R.id.top_line_view);
			View bottomLineView = convertView
					.findViewById(R.id.bottom_line_view);

			// Stages with ids up to 3 use the pre_baby color set and higher ids use the baby set,
			// so stage 3 is pre_baby and stage 4 is baby.
			if (stage.getStageId() <= 3) {
				topLineView.setBackgroundResource(R.color.pre_baby_color);
				bottomLineView.setBackgroundResource(R.color.pre_baby_color);

				if (!isComplete)
					meditationCompleteImage.setImageBitmap(null);
				else
					meditationCompleteImage
							.setImageResource(R.drawable.pre_baby_tick);

				meditationCompleteImage
						.setBackgroundResource(R.drawable.pre_baby_circle);
			} else {
				topLineView.setBackgroundResource(R.color.baby_color);
				bottomLineView.setBackgroundResource(R.color.baby_color);

				if (!isComplete)
					meditationCompleteImage.setImageBitmap(null);
				else
					meditationCompleteImage
							.setImageResource(R.drawable.baby_tick);

				meditationCompleteImage
						.setBackgroundResource(R.drawable.baby_circle);
			}
			
			// Tick is hidden for "Everyday" section
			if (!this.isEveryday)
				meditationCompleteImage.setVisibility(View.VISIBLE);
			else 
				meditationCompleteImage.setVisibility(View.INVISIBLE);
			

		}

		return convertView;
	}

	public void setIsEveryday(boolean isEveryday) {
		this.isEveryday = isEveryday;
	}
	
	
	/**
	 * Tells the two registered row parts apart by identity and sends a different analytics label
	 * for each before launching its screen.
	 */
	class MeditationClickListener implements View.OnClickListener {

		Meditation meditation;
		View meditationLayout, practiceLayout;

		public MeditationClickListener(Meditation meditation, View row) {
			super();
			this.meditation = meditation;

			meditationLayout = row.findViewById(R.id.meditation_layout);
			practiceLayout = row.findViewById(R.id.practice_layout);

			meditationLayout.setOnClickListener(this);
			practiceLayout.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {

			if (view == meditationLayout) {

				// Google Analytics
				EasyTracker easyTracker = EasyTracker.getInstance(context);
				
				easyTracker.send(MapBuilder
					    .createEvent("ui_action",     // Event category (required)
					    "meditation_press",  // Event action (required)
					    "meditation_selected",   // Event label
					    null)            // Event value
					    .build()
					);
								
				MeditationDetailActivity.Launch(view.getContext(), stage, meditation);
				
								
			} else if (view == practiceLayout) {
				
				EasyTracker easyTracker = EasyTracker.getInstance(context);
				
				easyTracker.send(MapBuilder
					    .createEvent("ui_action",     // Event category (required)
					    "meditation_press",  // Event action (required)
					    "informal_selected",   // Event label
					    null)            // Event value
					    .build()
					);
				
				PracticeActivity.Launch(view.getContext(),
						meditation.getPractice());
			}
		}
	}

}
