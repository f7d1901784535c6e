/*
 * Shows the title and content of a single FAQ. getInstance stores the FAQ both in a field and as a
 * Parcelable argument, and onCreateView always reloads it from the arguments, so a fragment the
 * framework recreates through the no-argument constructor still has its data.
 */
package au.org.braverel.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.org.braverel.R;
import au.org.braverel.model.FAQ;
import au.org.braverel.tools.FontManager;

public class FAQFragment extends Fragment
{
	public static String TAG = FAQFragment.class.getSimpleName();

	private FAQ faq;

	
	/**
	 * Use this factory: faq is also kept in the arguments, so a recreated fragment still has it.
	 */
	public static FAQFragment getInstance(FAQ topic)
	{
		FAQFragment fragment = new FAQFragment();
		fragment.faq = topic;
		Bundle arguments = new Bundle();
		arguments.putParcelable(FAQ.TAG, topic);
		fragment.setArguments(arguments);
		return fragment;
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		// The arguments must carry a FAQ under FAQ.TAG; a fragment created without getInstance has
		// null arguments and fails here.
		faq = getArguments().getParcelable(FAQ.TAG);

		// Inflate the layout for this fragment
		View layout  = inflater.inflate(R.layout.fragment_faq, container, false);
	
		initialiseViews(layout, inflater, container);
		
		FontManager.overrideFonts(layout);

		return layout;
	}

	private void initialiseViews(View layout, LayoutInflater inflater, ViewGroup container)
	{	
		TextView titleText = (TextView) layout.findViewById(R.id.title_text);

		TextView contentText = (TextView) layout.findViewById(R.id.content_text);
		
		titleText.setText(faq.getTitle());

		contentText.setText(faq.getContent());
	}
}
