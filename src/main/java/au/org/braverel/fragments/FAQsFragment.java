/*
 * Lists FAQ topics and opens FAQActivity for the one tapped. The list is first filled from FAQ
 * records stored on the device, then the "content/faq" endpoint is requested asynchronously. If
 * nothing was stored locally, the server items are shown and saved. Otherwise the stored records
 * are replaced but the displayed list is left as it is, so new server content appears the next
 * time the fragment loads.
 */
package au.org.braverel.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import au.org.braverel.R;
import au.org.braverel.activities.FAQActivity;
import au.org.braverel.adapters.FAQAdapter;
import au.org.braverel.model.FAQ;
import au.org.braverel.tools.APIConnector;
import au.org.braverel.tools.FontManager;

import java.util.ArrayList;
import java.util.Iterator;

public class FAQsFragment extends Fragment 
	implements AdapterView.OnItemClickListener
{
	public static String TAG = FAQsFragment.class.getSimpleName();

	private FAQAdapter adapter;
	private ListView list;
	
	public static FAQsFragment getInstance()
	{
		FAQsFragment fragment = new FAQsFragment();
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		// Inflate the layout for this fragment
		View layout  = inflater.inflate(R.layout.fragment_topics, container, false);
	
		initialiseViews(layout, inflater, container);

		downloadFAQ();
		
		FontManager.overrideFonts(layout);
		
		return layout;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		getActivity().setTitle("FAQs");
	}
	
	private void initialiseViews(View layout, LayoutInflater inflater, ViewGroup container)
	{	
		list = (ListView) layout.findViewById(R.id.topics_list);
		
		list.setOnItemClickListener(this);
		
		adapter = new FAQAdapter(getActivity(), R.layout.list_faq);
		list.setAdapter(adapter);
	}
	
	public void downloadFAQ()
	{
		Iterator<FAQ> faqs = FAQ.findAll(FAQ.class);

		// Cleared first so a repeated call does not append a second copy of the stored FAQs.
		adapter.clear();
		
		while (faqs.hasNext())
		{
			adapter.add(faqs.next());
		}
		
		APIConnector<FAQ> registerAPIConnector = new APIConnector<FAQ>("content/faq", APIConnector.HTTP_GET, new FAQ()); 
		registerAPIConnector.executeForResultAsync(new APIConnector.ConnectorListListener<FAQ>()
		{
			@Override
			public void OnPostExecute(ArrayList<FAQ> result, String errorMessage)
			{
				if(result != null)
				{
					// An empty adapter means nothing was cached, so the server list is shown
					// immediately.
					if (adapter.getCount() == 0)
					{
						adapter.clear();

						for (FAQ faq : result)
						{
							adapter.add(faq);
							
							faq.saveRecord();
						}
					}
					else
					{
						// Deletes all stored FAQs before saving the server list, so removed topics
						// disappear from the cache; the screen keeps showing the older cached
						// items.
						FAQ.deleteAll(FAQ.class);
						
						for (FAQ faq : result)
						{
							faq.saveRecord();
						}
					}
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		// This list has no header view, so the position indexes the adapter directly.
		FAQ faq = adapter.getItem(position);
		
		FAQActivity.Launch(getActivity(), faq);
	}
}
