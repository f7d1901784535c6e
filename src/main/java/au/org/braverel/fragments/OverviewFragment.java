/*
 * Hosts a ViewPager of overview pages. onCreateView inflates the layout and applies fonts, then
 * onViewCreated attaches an OverviewFragmentAdapter built on the child fragment manager. onResume
 * sets the activity title each time the screen comes back to the front.
 */
package au.org.braverel.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import au.org.braverel.R;
import au.org.braverel.adapters.OverviewFragmentAdapter;
import au.org.braverel.tools.FontManager;

public class OverviewFragment extends  Fragment
{
    public static String TAG = OverviewFragment.class.getSimpleName();

    ViewPager pager;
    OverviewFragmentAdapter adapter;

    public static OverviewFragment getInstance()
    {
        OverviewFragment instance = new OverviewFragment();
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View layout = inflater.inflate(R.layout.fragment_overview, container, false);

        FontManager.overrideFonts(layout);

        return layout;
    }

    public void onResume()
    {
        super.onResume();

        // Set in onResume rather than once, so the title is restored on returning from a screen
        // that set its own.
        getActivity().setTitle("Program Overview");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        initialiseViews(view);
    }

    private void initialiseViews(View layout)
    {
        pager = (ViewPager) layout.findViewById(R.id.pager);
        // The child fragment manager nests the pages in this fragment's lifecycle rather than the
        // activity's.
        adapter = new OverviewFragmentAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
    }
}
