/*
 * Shows the current user's meditation history, fetched from "accounts/<minderId>/history" each
 * time the view is created, with no local cache. A "no history" header is added to the list hidden
 * and is made visible only when the server returns an empty list. A null result from a failed
 * request leaves both the list and the header as they were.
 */
package au.org.braverel.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import au.org.braverel.R;
import au.org.braverel.adapters.HistoryAdapter;
import au.org.braverel.model.History;
import au.org.braverel.tools.APIConnector;
import au.org.braverel.tools.FontManager;
import au.org.braverel.tools.UserPreferences;

import java.util.ArrayList;

public class HistoryFragment extends Fragment
{
	public static String TAG = HistoryFragment.class.getSimpleName();

	private HistoryAdapter adapter;
	private ListView list;
	ArrayList<History> history;
	View listHeader;

	
	public static HistoryFragment getInstance()
	{
		HistoryFragment fragment = new HistoryFragment();
		return fragment;
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		// Inflate the layout for this fragment
		View layout  = inflater.inflate(R.layout.fragment_topics, container, false);
	
		initialiseViews(layout, inflater, container);
		downloadHistory();
		FontManager.overrideFonts(layout);
		
		return layout;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		getActivity().setTitle("History");
	}
	
	private void initialiseViews(View layout, LayoutInflater inflater, ViewGroup container)
	{	
		list = (ListView) layout.findViewById(R.id.topics_list);

		// Inflated with the list as parent but not attached, then added before setAdapter, which
		// older ListView versions require for header views.
		listHeader = inflater.inflate(R.layout.header_no_history, list, false);
		
		list.addHeaderView(listHeader);
		
		// Kept hidden until a result arrives, so the empty message does not flash while loading.
		listHeader.setVisibility(View.GONE);
		
		adapter = new HistoryAdapter(getActivity(), R.layout.list_history);
		list.setAdapter(adapter);
		
		FontManager.overrideFonts(listHeader);
	}

	public void downloadHistory()
	{
		UserPreferences appData = UserPreferences.getInstance();
		// Requires a signed-in user: getCurrentUser must return a non-null user here.
		int minderId = appData.getCurrentUser(getActivity()).getMinderID();
		
		APIConnector<History> registerAPIConnector = new APIConnector<History>("accounts/" + minderId + "/history", APIConnector.HTTP_GET, new History()); 
		registerAPIConnector.executeForResultAsync(new APIConnector.ConnectorListListener<History>() {

			@Override
			public void OnPostExecute(ArrayList<History> result, String errorMessage)
			{
				if(result != null)
				{
					history = result;
					// The adapter is cleared before adding, so the list shows exactly the latest
					// result.
					adapter.clear();
					adapter.addAll(result);
					
					// show the "no history" header only when the list is empty
					if (result.size() == 0)
					{
						listHeader.setVisibility(View.VISIBLE);
					}
					else 
					{
						listHeader.setVisibility(View.GONE);
					}
				}
			}
		});
	}
}
