/*
 * Pages through timeline stages, creating one TimelineFragment per stage and tracking live
 * fragments in registeredFragments, keyed by page position. instantiateItem adds each fragment the
 * pager creates or restores, and destroyItem drops it, so the update and selection methods reach
 * only pages that currently exist. setStages must run before the pager asks for pages, since
 * getCount reports 0 while stages is null.
 */
package au.org.braverel.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import au.org.braverel.fragments.TimelineFragment;
import au.org.braverel.model.Stage;

import java.util.ArrayList;

public class TimelineFragmentAdapter extends FragmentStatePagerAdapter {

	SparseArray<TimelineFragment> registeredFragments = new SparseArray<TimelineFragment>();

	ArrayList<Stage> stages;
	int _active;

	public void setStages(ArrayList<Stage> stages) {
		this.stages = stages;

		notifyDataSetChanged();
	}


	public TimelineFragmentAdapter(FragmentManager fm) {
		super(fm);
	}
	

	@Override
	public Fragment getItem(int i) {
		return TimelineFragment.getInstance(stages.get(i));
	}

	@Override
	public int getCount() {
		return stages != null ? stages.size() : 0;
	}
	
	public void updateMeditations() {
		for (int i=0; registeredFragments != null && i<registeredFragments.size(); i++) {
			// Iterate by index, not by page position
			TimelineFragment fragment = registeredFragments.valueAt(i);
			if (fragment != null)
				fragment.updateMeditations();
		}	
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		TimelineFragment fragment = (TimelineFragment) super
				.instantiateItem(container, position);
		registeredFragments.put(position, fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		registeredFragments.remove(position);
		super.destroyItem(container, position, object);
	}

	public void updateHistory() {

		if (stages == null)
			return;

		// Looks up positions 0 to stages.size() - 1; a position with no live fragment returns null
		// and is skipped.
		for (int i = 0; i < stages.size(); i++) {
			TimelineFragment fragment = this.getRegisteredFragment(i);
			if (fragment != null) 
				fragment.updateHistory();
			
			
		}
	}
	/**
	 * Forwards a page selection to that page's fragment when it is registered; otherwise nothing
	 * happens.
	 */
	public void onPageSelected(int position) {
		TimelineFragment fragment = this.getRegisteredFragment(position);
		if (fragment != null)
			fragment.onPageSelected();
	}
	
	public TimelineFragment getRegisteredFragment(int position) {
		return registeredFragments.get(position);
	}
	
}
