/*
 * Builds drawer rows from a list of MenuItem, using the platform single-line layout.
 */
package au.org.braverel.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import au.org.braverel.beans.MenuItem;

import java.util.List;

/**
 * The navigation drawer's rows, one title each.
 */
public class MenuAdapater extends ArrayAdapter<MenuItem> {

	public MenuAdapater(Context context, List<MenuItem> items) {
		super(context, android.R.layout.simple_list_item_1, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base adapter inflates or recycles the row, whose root is a TextView, and sets
		// toString; the title then overwrites it.
		TextView row = (TextView) super.getView(position, convertView, parent);
		row.setText(getItem(position).getTitle());
		return row;
	}
}
