/*
 * Shows one About topic: its image through UserPreferences.loadPracticeImage, its HTML content as
 * formatted text, and its title as the activity title. Instances come from getInstance, which
 * stores the topic as a parcelable argument under About.TAG.
 */
package au.org.braverel.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import au.org.braverel.R;
import au.org.braverel.model.About;
import au.org.braverel.tools.FontManager;
import au.org.braverel.tools.UserPreferences;

public class AboutFragment extends Fragment{
    public static String TAG=AboutFragment.class.getSimpleName();
    private About about;

    /**
     * The topic is also kept in the arguments, so a recreated fragment still has it.
     */
    public static AboutFragment getInstance(About topic)
    {
        AboutFragment fragment=new AboutFragment();
        fragment.about=topic;
        Bundle arguments=new Bundle();
        arguments.putParcelable(About.TAG, topic);
        fragment.setArguments(arguments);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Replaces the field with the argument copy, so fresh and recreated instances render the
        // same topic. This needs the arguments that only getInstance sets; otherwise getArguments
        // returns null.
        about=getArguments().getParcelable(About.TAG);
        View layout=inflater.inflate(R.layout.fragment_about, container, false);

        initialiseViews(layout, inflater, container);
        // Applied after initialiseViews so that the text views already hold their content when
        // fonts are overridden.
        FontManager.overrideFonts(layout);

        return layout;
    }

    private void initialiseViews(View layout, LayoutInflater inflater, ViewGroup container)
    {
        ImageView aboutImage=(ImageView)layout.findViewById(R.id.about_image);
        TextView contentText=(TextView)layout.findViewById(R.id.content_text);

        UserPreferences.loadPracticeImage(about.getImagePath(), aboutImage);
        // The content is stored as HTML, and Html.fromHtml turns its markup into styled text for
        // the TextView.
        contentText.setText(Html.fromHtml(about.getContent()));
        // Changes the host activity's title; AboutListFragment sets it back to "About" in its
        // onResume.
        getActivity().setTitle(about.getTitle());

    }
}
