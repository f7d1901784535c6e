/*
 * Shows one Practice. getInstance stores it in the arguments as a Parcelable under Practice.TAG.
 * onCreateView reads it back so that a recreated fragment still has it. initialiseViews then fills
 * the image, title, topics and body from it, and fonts are applied to the whole layout last.
 */
package au.org.braverel.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import au.org.braverel.R;
import au.org.braverel.model.Practice;
import au.org.braverel.tools.FontManager;
import au.org.braverel.tools.UserPreferences;

public class PracticeFragment extends  Fragment
{
    public static String TAG = PracticeFragment.class.getSimpleName();

    /**
     * This is set by getInstance and read back from the arguments when the view is created, so a
     * recreated fragment still has it.
     */
    private Practice practice;

    public static PracticeFragment getInstance(Practice practice)
    {
        PracticeFragment instance = new PracticeFragment();
        instance.practice = practice;
        Bundle arguments = new Bundle();
        arguments.putParcelable(Practice.TAG, practice);
        instance.setArguments(arguments);

        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // Overwrites the field set in getInstance with the value from the arguments; after
        // recreation this is the only place the practice comes from.
        practice = getArguments().getParcelable(Practice.TAG);

        View layout = inflater.inflate(R.layout.fragment_practice, container, false);

        initialiseViews(layout, inflater, container);

        FontManager.overrideFonts(layout);

        return layout;
    }

    private void initialiseViews(View layout, LayoutInflater inflater, ViewGroup container)
    {
        ImageView practiceImage = (ImageView) layout.findViewById(R.id.practice_image);
        TextView titleText = (TextView) layout.findViewById(R.id.title_text);
        TextView topicText = (TextView) layout.findViewById(R.id.topic_text);
        TextView bodyText = (TextView) layout.findViewById(R.id.body_text);

        // The image is loaded through UserPreferences from the practice's image path rather than
        // set from a resource.
        UserPreferences.loadPracticeImage(practice.getImagePath(), practiceImage);
        titleText.setText(practice.getTitle());
        topicText.setText(practice.getTopics());
        bodyText.setText(practice.getBody());
    }
}
