/*
 * Shows each history entry with the meditation title, its formatted date and up to three feeling
 * icons. getView reads the entry's responses. When at least three exist, it passes the first three
 * to loadFeelingImage, which picks an icon from each response's slider id and value.
 */
package au.org.braverel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import au.org.braverel.R;
import au.org.braverel.model.History;
import au.org.braverel.model.Response;
import au.org.braverel.tools.FontManager;

import java.util.ArrayList;

public class HistoryAdapter extends ArrayAdapter<History> {

	Context context;

	public HistoryAdapter(Context context, int resource) {
		super(context, resource);
		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_history, parent, false);
			FontManager.overrideFonts(convertView);
		}
		
		History history = getItem(position);
		
		TextView meditation_title_text = (TextView) convertView.findViewById(R.id.meditation_title_text);						
		meditation_title_text.setText(history.getMeditationTitle());
		
		TextView date_text = (TextView) convertView.findViewById(R.id.date_text);						
		date_text.setText(history.getFormattedDate());
					
		ArrayList<Response> responses = history.getResponses();
		
		ImageView feeling_image_1 = (ImageView) convertView.findViewById(R.id.feeling_image_1);		
		ImageView feeling_image_2 = (ImageView) convertView.findViewById(R.id.feeling_image_2);		
		ImageView feeling_image_3 = (ImageView) convertView.findViewById(R.id.feeling_image_3);		
		
		// Feelings
		if (responses.size() >= 3) {			
			
			loadFeelingImage(responses.get(0), feeling_image_1);
			loadFeelingImage(responses.get(1), feeling_image_2);
			loadFeelingImage(responses.get(2), feeling_image_3);			
		} else {
			// A reused row keeps no feelings of the history it showed before.
			feeling_image_1.setImageDrawable(null);
			feeling_image_2.setImageDrawable(null);
			feeling_image_3.setImageDrawable(null);
		}

		
		return convertView;
	}
	
	/**
	 * Each slider id from 10 to 60, in steps of 10, has two icons split at a value of 50: a value
	 * below 50 picks the first icon, and 50 or above picks the second. For example, slider 20 with
	 * value 50 gives the tired icon, and with value 49 the energised one.
	 */
	private void loadFeelingImage(Response response, ImageView feelingImageView) {
		
		// Stays 0 when the slider id matches no case, and that 0 is then passed to
		// setImageResource.
		int imageId = 0;
		
		switch( response.getSliderId() ) {
			case 10:
				if (response.getValue() < 50)
					imageId = R.drawable.icon_stormy_blue;
				else
					imageId = R.drawable.icon_calm_blue;
				break;
				
			case 20:
				if (response.getValue() < 50)
					imageId = R.drawable.icon_energised_blue;
				else
					imageId = R.drawable.icon_tired_blue;
				break;

			case 30:
				if (response.getValue() < 50)
					imageId = R.drawable.icon_curious_blue;
				else
					imageId = R.drawable.icon_disinterested_blue;
				break;
				
			case 40:
				if (response.getValue() < 50)
					imageId = R.drawable.icon_tunedin_blue;
				else
					imageId = R.drawable.icon_tunedout_blue;
				break;

			case 50:
				if (response.getValue() < 50)
					imageId = R.drawable.icon_negative_blue;
				else
					imageId = R.drawable.icon_positive_blue;
				break;
				
			case 60:
				if (response.getValue() < 50)
					imageId = R.drawable.icon_connected_blue;
				else
					imageId = R.drawable.icon_disconnected_blue;
				break;
		}		
		
		feelingImageView.setImageResource(imageId);
	}
	
}
