/*
 * Shows reminders in the platform two-line layout, title on the first line and date on the second;
 * setItems swaps in a new list.
 */
package au.org.braverel.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import au.org.braverel.beans.NotificationCellItem;

import java.util.ArrayList;

/**
 * The Reminders list: one row per stored reminder with its title and date.
 */
public class NotificationListAdapter extends ArrayAdapter<NotificationCellItem> {

	public NotificationListAdapter(Context context, ArrayList<NotificationCellItem> items) {
		super(context, android.R.layout.simple_list_item_2, android.R.id.text1, items);
	}

	public void setItems(ArrayList<NotificationCellItem> items) {
		// With automatic notification off, clear and addAll do not refresh the list; it updates
		// once notifyDataSetChanged is called, which also turns automatic notification back on.
		setNotifyOnChange(false);
		clear();
		addAll(items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).getTitle());
		((TextView) row.findViewById(android.R.id.text2)).setText(getItem(position).getDate());
		return row;
	}
}
