/*
 * Backs a pager of landing pages, each built from a LandingPageCellItem holding HTML text, an
 * optional image and color resources. addView and removeView change the list and notify the pager.
 * Because getItemPosition returns POSITION_NONE, the pager then treats every current page as gone
 * and builds it again, which matters because removals shift positions.
 */
package au.org.braverel.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import au.org.braverel.R;
import au.org.braverel.beans.LandingPageCellItem;
import au.org.braverel.tools.FontManager;

import java.util.ArrayList;
import java.util.List;

public class LandingPageAdapter extends PagerAdapter {
	
	Context context;
	List<LandingPageCellItem> mList;

	public LandingPageAdapter(Context context) {
		this.context = context;
		this.mList = new ArrayList<LandingPageCellItem>();
	}
	
	public void addView(LandingPageCellItem rowItem) {
		mList.add(rowItem);
		notifyDataSetChanged();	
	}
	
	public void removeView(int index) {
		// The index must be within the list, or List.remove throws IndexOutOfBoundsException.
		mList.remove(index);
		notifyDataSetChanged();	
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the page key, so a view matches its key
		// only by identity.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.landing_page_cell, null);
		TextView textView = (TextView) v.findViewById(R.id.landingCellTextView) ;
		ImageView imageView = (ImageView) v.findViewById(R.id.landingCellImage) ;

		textView.setText(Html.fromHtml(mList.get(position).getText()));
		((ViewPager) container).addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// An image resource of 0 means no image, so the image view keeps what the layout gives it.
		// The text and background colors are read as color resource ids.
		if (mList.get(position).getImageResource() != 0) 
			imageView.setImageDrawable(context.getResources().getDrawable(mList.get(position).getImageResource()));
		textView.setTextColor(context.getResources().getColor(mList.get(position).getTextColor()));
		v.setBackgroundColor(context.getResources().getColor(mList.get(position).getBackgroundColor()));
		
		// Override the font.
		FontManager.overrideFonts(v);
		
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}
}
