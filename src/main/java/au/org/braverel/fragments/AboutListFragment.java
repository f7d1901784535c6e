/*
 * Lists About topics from locally saved records, refreshes them from the "content/about" endpoint
 * through APIConnector, and opens the tapped topic in AboutActivity. Saved records fill the list
 * at once. Downloaded items are always saved, but they fill the list only when it was empty.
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
import au.org.braverel.activities.AboutActivity;
import au.org.braverel.adapters.AboutAdapter;
import au.org.braverel.model.About;
import au.org.braverel.tools.APIConnector;
import au.org.braverel.tools.FontManager;

import java.util.ArrayList;
import java.util.Iterator;

public class AboutListFragment extends Fragment implements AdapterView.OnItemClickListener{
    public static String TAG=AboutListFragment.class.getSimpleName();

    private ListView list;
    private AboutAdapter adapter;

    public static AboutListFragment getInstance()
    {
        AboutListFragment fragment=new AboutListFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View layout=inflater.inflate(R.layout.fragment_topics, container, false);

        initialiseViews(layout, inflater, container);
        // Must run after initialiseViews, because it writes into the adapter created there.
        downloadAboutList();
        FontManager.overrideFonts(layout);

        return layout;
    }
    @Override
    public void onResume()
    {
        super.onResume();
        // Resets the title on every resume, since an opened topic changes the activity title to
        // its own.
        getActivity().setTitle("About");
    }
    private void initialiseViews(View layout, LayoutInflater inflater, ViewGroup container)
    {
        list=(ListView)layout.findViewById(R.id.topics_list);
        list.setOnItemClickListener(this);

        adapter=new AboutAdapter(getActivity(), R.layout.list_faq);
        list.setAdapter(adapter);
    }

    public void downloadAboutList()
    {
        // Shows whatever was saved earlier before the network answers, so the list is not blank
        // while offline.
        Iterator<About> abouts= About.findAll(About.class);

        adapter.clear();

        while(abouts.hasNext()) {
            adapter.add(abouts.next());
        }

        APIConnector<About> registerAPIConnector=new APIConnector<>("content/about", APIConnector.HTTP_GET, new About());
        registerAPIConnector.executeForResultAsync(new APIConnector.ConnectorListListener<About>() {
            @Override
            public void OnPostExecute(ArrayList<About> result, String error)
            {
                // A null result, such as on a failed request, leaves the cached list as it is; the
                // error string is not used.
                if(result!=null) {
                    // When cached items are already shown, the list is not replaced; new data
                    // appears only after a later reload reads the saved records.
                    if (adapter.getCount() == 0) {
                        adapter.clear();
                        for(About about : result){
                            adapter.add(about);
                            // Saving each downloaded record is what lets the next call of this
                            // method show them from local storage.
                            about.saveRecord();
                        }

                    } else {
                        for(About about : result)
                            about.saveRecord();
                    }
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position maps directly to the adapter item, because the list has no headers.
        About faq= adapter.getItem(position);

        AboutActivity.Launch(getActivity(), faq);
    }
}
