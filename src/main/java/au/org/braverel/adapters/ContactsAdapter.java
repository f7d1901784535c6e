/*
 * Shows a flat list of contacts taken from a list of categories, with one row per contact rather
 * than one per category. getCount sums the contacts of every category. getView maps each row
 * position back to its contact with getItemFor, and to its category with getCategoryIfFirst when
 * the contact opens that category, so the category header shows only there. Tapping a row's
 * content starts a phone dial, and tapping its urls opens a web view.
 */
package au.org.braverel.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import au.org.braverel.R;
import au.org.braverel.model.Contact;
import au.org.braverel.model.ContactsCategory;
import au.org.braverel.tools.FontManager;

public class ContactsAdapter extends ArrayAdapter<ContactsCategory> {

	Context context;

	public ContactsAdapter(Context context, int resource) {
		super(context, resource);
		this.context = context;
	}

	/**
	 * Overrides the item count so the list has one row per contact. For categories of 2 and 3
	 * contacts this returns 5, while super.getCount() still returns the 2 categories.
	 */
	public int getCount() {
		int count = 0;
		for (int i = 0; i < super.getCount(); i++) {
			ContactsCategory category = super.getItem(i);
			count += category.getContacts().size();
		}
		return count;
	}

	// Called with Position of Cell.
	// Return Cateogry, if first in category, else returns null
	private ContactsCategory getCategoryIfFirst(int position) {
		// Walks the categories, adding each one's contact count to find the row where each
		// category starts. With sizes 2 and 3, position 2 matches the running count of 2 and
		// returns the second category. Position 3 passes it, so the count becomes 5 and the loop
		// ends with null.
		int count = 0;
		int i = 0;
		while (count <= position) {
			ContactsCategory item = super.getItem(i);
			
			if (count == position)
				return item;
		
			count += item.getContacts().size();
			i++;
		}
		return null;		
		
	}
	
	// Called with Position of Cell.
	// Return the Contact shown at that position, else returns null
	private Contact getItemFor(int position) {
		int count = 0;
		int i = 0;
		while (count <= position) {
			ContactsCategory item = super.getItem(i);
			
			// The position falls inside this category when it is below the running count plus the
			// category's size. With sizes 2 and 3, position 3 skips the first category (count 2)
			// and returns the second category's contact at index 1.
			if (count + item.getContacts().size() > position) {
				return item.getContacts().get(position - count);
			} else {
				count += item.getContacts().size();
				i++;
			}
		}
		return null;		
		
	}
		
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_contact, parent, false);
			FontManager.overrideFonts(convertView);
		}

		// Cateogry for first row
		final ContactsCategory category = getCategoryIfFirst(position);
		
		final Contact contact = getItemFor(position);
		
		TextView category_text = (TextView) convertView.findViewById(R.id.category_text);
		TextView title_text = (TextView) convertView.findViewById(R.id.title_text);
		TextView content_text = (TextView) convertView.findViewById(R.id.content_text);
		TextView urls_text = (TextView) convertView.findViewById(R.id.urls_text);
				
		// Category
		if (category != null) {
			category_text.setVisibility(View.VISIBLE);
			category_text.setText(category.getTitle());
		} else {
			category_text.setVisibility(View.GONE);
		}
				
		// Title
		title_text.setText(Html.fromHtml(contact.getTitle().replace("beyondblue", "<i>beyondblue</i>")));
		
		// Phone number
		if (contact.getContent() != null) {
			content_text.setText(Html.fromHtml(contact.getContent().replace("beyondblue", "<i>beyondblue</i>")));
			content_text.setVisibility(View.VISIBLE);
			
			content_text.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View view) {
					ContactsAdapter.this.getContext().startActivity(
							new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contact.getContent())));					
				}
			});
		} else {
			content_text.setVisibility(View.GONE);
		}
		
		if (contact.getUrls() != null) {
			urls_text.setText(contact.getUrls());
			urls_text.setVisibility(View.VISIBLE);
			
			urls_text.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View view) {
					ContactsAdapter.this.getContext().startActivity(
							new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + contact.getUrls())));					
				}
			});
		} else {
			urls_text.setVisibility(View.GONE);
		}
		
		return convertView;

	}
}
