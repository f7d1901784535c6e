/*
 * Shows one stage's meditations in a list, with a header describing the stage and a footer that
 * links to the next stage. Two toggle buttons switch the list between this stage's meditations and
 * the every-day ones. The meditation data comes from the hosting TimelineActivity, which must be
 * the host, since getActivity() is cast to it throughout. Each time the list scrolls while the
 * fragment is active, it reports a top margin to that activity; the margin is derived from the
 * header's offset. The pager turns active on and off through onPageSelected and onPageDeselected.
 */
package au.org.braverel.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import au.org.braverel.R;
import au.org.braverel.activities.TimelineActivity;
import au.org.braverel.adapters.MeditationAdapter;
import au.org.braverel.model.Meditation;
import au.org.braverel.model.Stage;
import au.org.braverel.tools.FontManager;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;

public class TimelineFragment extends Fragment implements AbsListView.OnScrollListener, View.OnClickListener {

    private MeditationAdapter adapter;
    private ListView list;
    /**
     * Kept so updateScrollPosition can measure where the header sits on screen.
     */
    View listHeader;
    Button stageButton;
    Button everydayButton;
    private Stage stage;
    /**
     * Kept so onClick can recognise a tap on the footer's next-stage link.
     */
    View goToLayout;

    /**
     * The stage is also kept in the arguments, which onCreateView reads at once, so a recreated
     * fragment still has it. The fragment must be created through this method.
     */
    public static TimelineFragment getInstance(Stage stage) {
        TimelineFragment trimesterFragment = new TimelineFragment();

        trimesterFragment.stage = stage;
        Bundle arguments = new Bundle();
        arguments.putParcelable(Stage.TAG, stage);
        trimesterFragment.setArguments(arguments);

        return trimesterFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        // The stage must be restored before initialiseViews, because every header text and colour
        // choice reads it.
        stage = getArguments().getParcelable(Stage.TAG);
        View root = inflater.inflate(R.layout.fragment_trimester, container, false);

        initialiseViews(root, inflater, container);
        // This must run after initialiseViews, because the filter reads the selection state that
        // initialiseViews sets on the buttons.
        updateMeditations();

        FontManager.overrideFonts(root);

        TimelineActivity activity = ((TimelineActivity) getActivity());
        Stage currentStage = activity.getCurrentStage();

        // Stages are compared by id, so the page for the activity's current stage tracks scrolling
        // from the start without waiting for onPageSelected.
        if(currentStage != null && currentStage.getStageId() == stage.getStageId()) {
            active = true;
        }

        return root;
    }

    private void initialiseViews(View v, LayoutInflater inflater, ViewGroup container) {
        list = (ListView) v.findViewById(R.id.trimester_list);

        // The header is inflated against the list for its layout params but not attached;
        // addHeaderView then puts it at list position 0.
        listHeader = inflater.inflate(R.layout.header_trimester,list, false);
        list.addHeaderView(listHeader);

        View listFooter = inflater.inflate(R.layout.footer_trimester, list, false);
        list.addFooterView(listFooter);

        FontManager.overrideFonts(listHeader);
        FontManager.overrideFonts(listFooter);

        list.setOnScrollListener(this);

        // The every-day flag starts as false to match the stage button, which is selected just
        // below.
        adapter = new MeditationAdapter(getActivity(), R.layout.list_meditation, stage, false);
        list.setAdapter(adapter);

        stageButton = (Button) v.findViewById(R.id.stage_button);
        everydayButton = (Button) v.findViewById(R.id.everyday_button);
        stageButton.setOnClickListener(this);
        everydayButton.setOnClickListener(this);
        stageButton.setSelected(true);
        stageButton.setText("Stage " + stage.getStageId());
        everydayButton.setSelected(false);

        TextView stageNumberText = (TextView) v.findViewById(R.id.stage_number_text);
        stageNumberText.setText(String.valueOf(stage.getStageId()));
        TextView titleText = (TextView) v.findViewById(R.id.title_text);
        titleText.setText(stage.getTitle());
        TextView weeksText = (TextView) v.findViewById(R.id.weeks_text);
        weeksText.setText(stage.getSubtitle());
        TextView stageDescription = (TextView) v.findViewById(R.id.stage_description);
        stageDescription.setText(stage.getBody());

        goToLayout = listFooter.findViewById(R.id.go_to_layout);
        TimelineActivity activity = ((TimelineActivity) getActivity());
        // When there is no next stage, the footer link is hidden rather than left without a
        // target.
        Stage nextStage = activity.getNextStage(stage);

        if(nextStage != null) {
            goToLayout.setVisibility(View.VISIBLE);

            goToLayout.setOnClickListener(this);
            TextView goToText = (TextView) goToLayout.findViewById(R.id.go_to_text);
            TextView nextTitleText = (TextView) goToLayout.findViewById(R.id.next_title_text);

            goToText.setText("Go to Stage " + nextStage.getStageId());
            nextTitleText.setText(nextStage.getTitle());
        }
        else {
            goToLayout.setVisibility(View.GONE);
        }

        //Set Background Colours
        View eggLayout = v.findViewById(R.id.egg_layout);
        View buttonLayout = v.findViewById(R.id.button_layout);
        View footerLayout = v.findViewById(R.id.footer_layout);



        // Stages 1 to 3 get the pre-baby egg and colour, and stage 4 and up get the baby ones; for
        // example, stage 3 is pre-baby and stage 4 is baby.
        if(stage.getStageId() <= 3) {
            eggLayout.setBackgroundResource(R.drawable.pre_baby_egg);
            buttonLayout.setBackgroundResource(R.color.pre_baby_color);
            footerLayout.setBackgroundResource(R.color.pre_baby_color);
        }
        else {
            eggLayout.setBackgroundResource(R.drawable.baby_egg);
            buttonLayout.setBackgroundResource(R.color.baby_color);
            footerLayout.setBackgroundResource(R.color.baby_color);
        }
    }

    /**
     * Only redraws the current rows and does not filter the list again.
     */
    public void updateHistory () {
        adapter.notifyDataSetChanged();
    }

    public void updateMeditations() {
        TimelineActivity activity = (TimelineActivity) getActivity();

        // When the fragment is detached the activity is null, so nothing changes; a null
        // meditation list also leaves the adapter as it is.
        if (activity != null) {
            ArrayList<Meditation> allMeditations = activity.getMeditations();

            if (allMeditations != null) {
                adapter.clear();

                for (Meditation med : allMeditations) {
                    // Because && binds tighter than ||, a meditation is kept if the stage button
                    // is selected and it belongs to this stage, or if the every-day button is
                    // selected and it is an every-day meditation.
                    if (stageButton.isSelected() && med.isInStage(stage.getStageId()) || everydayButton.isSelected() && med.isEveryDay()) {
                        adapter.add(med);
                    }
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Only the active page reports a margin, so pages off screen do not overwrite the value
        // from the visible page.
        if(active) {
            updateScrollPosition();
        }
    }

    private void updateScrollPosition(){
        int[] listPosition = new int[2];
        list.getLocationOnScreen(listPosition);
        int[] position = new int[2];
        listHeader.getLocationOnScreen(position);

        // Once the header has scrolled out of view, its screen position is replaced with a fixed
        // -100; for example, with the list top at 200 the margin becomes (-100 - 200) / 2 = -150.
        if(list.getFirstVisiblePosition() > 0) {
            position[1] = -100;
        }

        TimelineActivity activity = ((TimelineActivity) getActivity());

        // Half the header's offset from the list top, so the margin moves at half the scroll rate;
        // for example, header at 300 and list at 200 give 50.
        int topMargin = (position[1] - listPosition[1]) / 2;

        activity.setTopMargin(topMargin);
    }

    /**
     * True only while this page is the selected one in the timeline.
     */
    boolean active;

    public void onPageSelected(){
        // The margin is updated right away, so the activity matches this page before any scrolling
        // happens.
        updateScrollPosition();
        active = true;
    }

    public void onPageDeselected() {
        active = false;
    }

    @Override
    public void onClick(View view) {
        if(view == stageButton) {
            stageButton.setSelected(true);
            everydayButton.setSelected(false);

            // The adapter's every-day mode is set before refilling, so the new rows are built in
            // the matching mode.
            adapter.setIsEveryday(false);

            updateMeditations();
        }
        else if(view == everydayButton) {
            stageButton.setSelected(false);
            everydayButton.setSelected(true);

            //GA call
            EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
            easyTracker.send(MapBuilder.createEvent("ui_action", "everyday_pressed", "everyday_pressed", null).build());

            adapter.setIsEveryday(true);

            updateMeditations();
        }
        else if(view == goToLayout) {
            TimelineActivity activity = ((TimelineActivity) getActivity());
            activity.goToNextStage();
        }
    }
}
