/*
 * Lists Topic items by title in rows inflated from the layout id passed in, which starts empty and
 * is filled through add or addAll.
 */
package au.org.braverel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import au.org.braverel.R;
import au.org.braverel.model.Topic;
import au.org.braverel.tools.FontManager;

/**
 * One row per Topic, showing its title in the given row layout.
 */
public class TopicAdapter extends ArrayAdapter<Topic> {
	int listResource;

	public TopicAdapter(Context context, int resource) {
		super(context, resource);
		this.listResource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Fonts are overridden once, when a row is first inflated; recycled rows reuse that
		// styling and only their title text changes.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(listResource, parent, false);
			FontManager.overrideFonts(convertView);
		}
		TextView titleText = (TextView) convertView.findViewById(R.id.title_text);
		titleText.setText(getItem(position).getTitle());
		return convertView;
	}
}
