/*
 * Feeds a pager three fixed pages, each an OverviewDetailFragment built for position 0, 1 or 2;
 * getItem runs only when no fragment exists yet for that position.
 */
package au.org.braverel.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import au.org.braverel.fragments.OverviewDetailFragment;

/**
 * The three pages of the program overview.
 */
public class OverviewFragmentAdapter extends FragmentPagerAdapter {

	public OverviewFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return OverviewDetailFragment.getInstance(position);
	}

	@Override
	public int getCount() {
		return 3;
	}
}
