/*
 * Shows one of three overview pages, chosen by a page index. getInstance stores the index in the
 * arguments bundle, and onCreateView reads it back into pageNumber. initialiseViews then uses that
 * PageType to pick the image, title and body text, to mark the matching page dot black and the
 * others gray, and to make a tap on the image start YouTubeActivity with that page's video ID.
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
import au.org.braverel.activities.YouTubeActivity;
import au.org.braverel.controllers.RatioFrameLayout;
import au.org.braverel.tools.FontManager;

public class OverviewDetailFragment extends  Fragment
{
    public static String TAG = OverviewDetailFragment.class.getSimpleName();

    /**
     * Page kinds in ordinal order; each one holds the video ID that opens when its image is
     * tapped.
     */
    enum PageType
    {
        FIST_PAGE ("aNCB1MZDgQA"),
        SECOND_PAGE ("1_h-Zn9pKAU"),
        THIRD_PAGE ("Iui-KA5yWhg");

        private String videoId;

        public String getVideoId()
        {
            return this.videoId;
        }

        PageType(String videoId)
        {
            this.videoId = videoId;
        }

        /**
         * Maps an index to a page by ordinal: 0 gives FIST_PAGE, 1 gives SECOND_PAGE, and every
         * other value, including negatives and 3 or more, gives THIRD_PAGE, so no index is
         * rejected.
         */
        static PageType valueOf(int pageNumber)
        {
            return pageNumber == FIST_PAGE.ordinal() ?
                    FIST_PAGE : ( pageNumber == SECOND_PAGE.ordinal() ?
                    SECOND_PAGE : THIRD_PAGE);
        }
    };

    /**
     * This is set by getInstance and read back from the arguments when the view is created, so a
     * recreated fragment still has it.
     */
    private PageType pageNumber;

    /**
     * The raw int is stored in the arguments under TAG, so onCreateView can rebuild the PageType
     * when the system recreates the fragment from its arguments alone.
     */
    public static OverviewDetailFragment getInstance(int pageNumber)
    {
        OverviewDetailFragment instance = new OverviewDetailFragment();
        instance.pageNumber = PageType.valueOf(pageNumber);
        Bundle arguments = new Bundle();
        arguments.putInt(TAG, pageNumber);
        instance.setArguments(arguments);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // Overwrites the value getInstance set; this relies on the arguments bundle having been
        // set, since getArguments returns null otherwise.
        pageNumber = PageType.valueOf(getArguments().getInt(TAG));

        View layout = inflater.inflate(R.layout.fragment_overview_detail, container, false);

        initialiseViews(layout, inflater, container);

        FontManager.overrideFonts(layout);

        return layout;
    }

    private void initialiseViews(View layout, LayoutInflater inflater, ViewGroup container)
    {
        RatioFrameLayout ratioFrame = (RatioFrameLayout) layout.findViewById(R.id.ratio_frame);
        ratioFrame.setSizeRatio(1.3473684210526315);

        ImageView aboutImage = (ImageView) layout.findViewById(R.id.overview_image);
        TextView titleText = (TextView) layout.findViewById(R.id.title_text);
        TextView contentText = (TextView) layout.findViewById(R.id.content_text);

        ImageView pageOneImage = (ImageView) layout.findViewById(R.id.page_one_image);
        ImageView pageTwoImage = (ImageView) layout.findViewById(R.id.page_two_image);
        ImageView pageThreeImage = (ImageView) layout.findViewById(R.id.page_three_image);

        // Exactly one dot is black: the one whose page equals pageNumber. The third test is
        // written inverted but gives the same result as the other two.
        pageOneImage.setImageResource(pageNumber == PageType.FIST_PAGE ?
                R.drawable.black_circle : R.drawable.gray_circle);

        pageTwoImage.setImageResource(pageNumber == PageType.SECOND_PAGE ?
                R.drawable.black_circle : R.drawable.gray_circle);

        pageThreeImage.setImageResource(pageNumber != PageType.THIRD_PAGE ?
                R.drawable.gray_circle : R.drawable.black_circle);

        // No default branch is needed, because valueOf always returns one of the three constants.
        switch (pageNumber)
        {
            case FIST_PAGE:
                aboutImage.setImageResource(R.drawable.brain);
                titleText.setText(R.string.brain_education);
                contentText.setText(R.string.brain_education_content);
                break;

            case SECOND_PAGE:
                aboutImage.setImageResource(R.drawable.carrot);
                titleText.setText(R.string.mindfulness);
                contentText.setText(R.string.mindfulness_content);
                break;

            case THIRD_PAGE:
                aboutImage.setImageResource(R.drawable.coffee);
                titleText.setText(R.string.development);
                contentText.setText(R.string.development_content);
                break;
        }

        aboutImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pageNumber is read when the image is tapped, not when the listener is created,
                // so it holds the value set in onCreateView.
                String videoId = pageNumber.getVideoId();
                YouTubeActivity.Launch(getActivity(), videoId);
            }
        });
    }
}
