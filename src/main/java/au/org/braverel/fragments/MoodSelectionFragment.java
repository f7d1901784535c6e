/*
 * Shows six labelled sliders, each starting at 50, and reads their values when the user submits.
 * When responses is null, submit turns the slider values into new responses and launches
 * AudioActivity with them. When responses is given, submit sets each one's after value from the
 * matching slider, wraps them in a History with the stage, meditation and current user's MinderID,
 * and sends it as JSON through SubmitHistoryService. Submit and skip both finish the host
 * activity. drawGhosts can show a ghost marker on each slider at a given value once the sliders
 * are laid out.
 */
package au.org.braverel.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import au.org.braverel.R;
import au.org.braverel.activities.AudioActivity;
import au.org.braverel.callbacks.FragmentLoadedCallback;
import au.org.braverel.model.History;
import au.org.braverel.model.Meditation;
import au.org.braverel.model.Response;
import au.org.braverel.model.Stage;
import au.org.braverel.services.SubmitHistoryService;
import au.org.braverel.tools.FontManager;
import au.org.braverel.tools.UserPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;

public class MoodSelectionFragment extends Fragment {
    public static String TAG = MoodSelectionFragment.class.getSimpleName();

    /**
     * Each of these is a container view found by id; the SeekBar, images, labels and ghost circle
     * inside it are found by child ids that every container shares.
     */
    View firstSlider;
    View secondSlider;
    View thirdSlider;
    View fourthSlider;
    View fifthSlider;
    View sixthSlider;

    Stage stage;
    Meditation meditation;
    /**
     * The order here fixes each slider's labels and response id: index 0 gets Stormy/Calm and id
     * 10, index 5 gets Connected/Disconnected and id 60.
     */
    ArrayList<View> sliders;
    /**
     * Null or not null picks what submit and skip do; when set, it holds one response per slider
     * in slider order.
     */
    ArrayList<Response> responses;
    /**
     * Only told about loading if it is set before onCreateView runs.
     */
    FragmentLoadedCallback callback;

    /**
     * The fields are also kept in the arguments, so a recreated fragment still has them.
     * Whether responses is null decides which of the two passes this fragment runs.
     */
    public static MoodSelectionFragment getInstance(Stage stage, Meditation meditation, ArrayList<Response> responses) {
        MoodSelectionFragment fragment = new MoodSelectionFragment();
        fragment.stage = stage;
        fragment.meditation = meditation;
        fragment.responses = responses;
        Bundle arguments = new Bundle();
        arguments.putParcelable(Stage.TAG, stage);
        arguments.putParcelable(Meditation.TAG, meditation);
        arguments.putParcelableArrayList(Response.TAG, responses);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The fields are read back from the arguments so a recreated fragment gets the same
        // values; responses comes back null when null was passed in.
        stage = getArguments().getParcelable(Stage.TAG);
        meditation = getArguments().getParcelable(Meditation.TAG);
        responses = getArguments().getParcelableArrayList(Response.TAG);
        View layout = inflater.inflate(R.layout.mood_selection_fragment, container, false);
        // A new list each time the view is built, so the six sliders are never added twice.
        sliders = new ArrayList<View>();
        initialiseViews(layout, inflater, container);
        FontManager.overrideFonts(layout);

        ((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);

        return layout;
    }

    private void initialiseViews(View layout, LayoutInflater inflater, ViewGroup container) {
        firstSlider = layout.findViewById(R.id.firstSlider);
        secondSlider = layout.findViewById(R.id.secondSlider);
        thirdSlider = layout.findViewById(R.id.thirdSlider);
        fourthSlider = layout.findViewById(R.id.fourthSlider);
        fifthSlider = layout.findViewById(R.id.fifthSlider);
        sixthSlider = layout.findViewById(R.id.sixthSlider);
        sliders.add(firstSlider);
        sliders.add(secondSlider);
        sliders.add(thirdSlider);
        sliders.add(fourthSlider);
        sliders.add(fifthSlider);
        sliders.add(sixthSlider);

        // The SeekBar default maximum is 100, so 50 puts every thumb at the midpoint.
        for (View sliderView : sliders) {
            ((SeekBar) sliderView.findViewById(R.id.slider)).setProgress(50);
        }

        setGhostSliderImages();
        Button submitButton = (Button) layout.findViewById(R.id.submit_button);
        Button skipButton = (Button) layout.findViewById(R.id.skip_button);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skip();
            }
        });

        // By now the sliders list is filled, which drawGhosts needs, so the callback can safely
        // draw ghosts.
        if (callback != null) {
            callback.didLoad();
        }

        View detailLayout = layout.findViewById(R.id.selection_layout);
        // Stage ids 3 and below get pre_baby_color, so stage 3 is pre-baby and stage 4 is baby.
        if (stage.getStageId() <= 3) {
            detailLayout.setBackgroundResource(R.color.pre_baby_color);
        } else {
            detailLayout.setBackgroundResource(R.color.baby_color);
        }
    }

    private void submit() {
        ArrayList<Response> newResponses = new ArrayList<Response>();

        // Ids go up by 10 per slider, so the six responses get ids 10, 20, 30, 40, 50 and 60.
        int sliderId = 0;
        for (View slider : sliders) {
            sliderId += 10;
            SeekBar seekBar = (SeekBar) slider.findViewById(R.id.slider);
            Response response = new Response(sliderId, seekBar.getProgress());
            newResponses.add(response);
        }

        // With no earlier responses, the new ones travel to AudioActivity and nothing is submitted
        // yet.
        if (responses == null) {
            AudioActivity.Launch(getActivity(), stage, meditation, newResponses);
        } else {
            // Pairs by index, so responses must have no more entries than there are sliders, in
            // the same order.
            for (int i = 0; i < responses.size(); i++) {
                responses.get(i).setAfter(newResponses.get(i).getValue());
            }

            // The updated responses, now holding after values, go into the History along with the
            // current user's MinderID.
            History history = new History(stage.getStageId(), meditation.getMeditationId(), UserPreferences.getInstance().getCurrentUser(getActivity()).getMinderID(), responses);
            Gson gson = new Gson();

            String json = gson.toJson(history);
            SubmitHistoryService.SubmitHistory(getActivity(), json);
        }

        // Runs in both branches, so this screen closes whether it launched audio or submitted
        // history.
        getActivity().finish();
    }

    private void skip() {
        // With existing responses, skipping submits nothing and just closes the screen.
        if (responses == null) {
            AudioActivity.Launch(getActivity(), stage, meditation, null);
        }

        getActivity().finish();
    }

    /**
     * The slider's index in the list picks its icon and label pair; an index past 5 would leave
     * both images as id 0 and both labels empty.
     */
    private void setGhostSliderImages() {
        for (int i = 0; i < sliders.size(); i++) {
            View slider = sliders.get(i);
            int leftImageID = 0, rightImageID = 0;
            String leftText = "", rightText = "";
            switch (i) {
                case (0):
                    leftImageID = R.drawable.icon_stormy;
                    rightImageID = R.drawable.icon_calm;
                    leftText = "Stormy";
                    rightText = "Calm";
                    break;
                case (1):
                    leftImageID = R.drawable.icon_energised;
                    rightImageID = R.drawable.icon_tired;
                    leftText = "Energised";
                    rightText = "Tired";
                    break;
                case (2):
                    leftImageID = R.drawable.icon_curious;
                    rightImageID = R.drawable.icon_disinterested;
                    leftText = "Curious";
                    rightText = "Disinterested";
                    break;
                case (3):
                    leftImageID = R.drawable.icon_tunedin;
                    rightImageID = R.drawable.icon_tunedout;
                    leftText = "Tuned In";
                    rightText = "Tuned Out";
                    break;
                case (4):
                    leftImageID = R.drawable.icon_negative;
                    rightImageID = R.drawable.icon_positive;
                    leftText = "Negative";
                    rightText = "Positive";
                    break;
                case (5):
                    leftImageID = R.drawable.icon_connected;
                    rightImageID = R.drawable.icon_disconnected;
                    leftText = "Connected";
                    rightText = "Disconnected";
                    break;
            }

            ImageView leftImageView = (ImageView) slider.findViewById(R.id.leftImageView);
            ImageView rightImageView = (ImageView) slider.findViewById(R.id.rightImageView);

            leftImageView.setImageResource(leftImageID);
            rightImageView.setImageResource(rightImageID);

            TextView leftTextView = (TextView) slider.findViewById(R.id.left_text);
            TextView rightTextView = (TextView) slider.findViewById(R.id.right_text);

            leftTextView.setText(leftText);
            rightTextView.setText(rightText);
        }
    }

    /**
     * values needs at least one entry per slider, in slider order, each on the 0 to 100 scale.
     */
    public void drawGhosts(int[] values) {
        setGhostSliderValues(values);
    }

    private void setGhostSliderValues(final int[] values) {
        int i = 0;
        for (View slider : sliders) {
            final SeekBar seekBar = (SeekBar) slider.findViewById(R.id.slider);
            final ImageView ghost = (ImageView) slider.findViewById(R.id.ghost_circle);

            ghost.setVisibility(View.VISIBLE);

            // Copied into a final local so the listener can use it after the loop moves on.
            final int value = values[i];
            ViewTreeObserver vto = slider.getViewTreeObserver();
            // Widths are zero until layout, so placing the ghost waits for the first pre-draw
            // pass.
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself so each ghost is placed only once.
                    seekBar.getViewTreeObserver().removeOnPreDrawListener(this);
                    setGhostSliderValue(seekBar, value, ghost);
                    // Returning true lets the frame draw with the ghost in its new place.
                    return true;
                }
            });
            i++;
        }
    }

    /**
     * For example, a SeekBar 400 wide and value 25 give 4 × 25 = 100, and a ghost 41 wide gives an
     * offset of 20 after integer division, so x is 80.
     */
    private void setGhostSliderValue(SeekBar slider, int value, ImageView ghostView) {
        double seekBarWidth = slider.getWidth();
        double left = slider.getLeft();
        double right = slider.getRight();
        double ghostWidthOffset = ghostView.getWidth() / 2;

        double valuePosition = (seekBarWidth / 100) * value;
        // Subtracting half the ghost's width puts its centre, not its left edge, on the value
        // point.
        double setPos = Math.ceil(valuePosition) - ghostWidthOffset;

        ghostView.setX((int) setPos);
        ghostView.setVisibility(View.VISIBLE);
    }

    /**
     * Must be called before the view is created, because didLoad fires only from initialiseViews.
     */
    public void setCallback(FragmentLoadedCallback callback) {
        this.callback = callback;
    }
}
