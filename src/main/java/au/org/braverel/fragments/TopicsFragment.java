/*
 * Lists all topics and opens TopicActivity for the one tapped. Stored Topic records are shown at
 * once, and a request to the "topics" API always follows. The response fills the list only if
 * nothing was stored, but every returned topic is saved. As a result, newer server data shows up
 * the next time the view is created. Tapping the topic titled "Partners" also sends an analytics
 * event.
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
import au.org.braverel.activities.TopicActivity;
import au.org.braverel.adapters.TopicAdapter;
import au.org.braverel.model.Topic;
import au.org.braverel.tools.APIConnector;
import au.org.braverel.tools.FontManager;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;
import java.util.Iterator;

public class TopicsFragment extends Fragment implements AdapterView.OnItemClickListener {

    public static String TAG = TopicsFragment.class.getSimpleName();

    private TopicAdapter adapter;

    private ListView list;

    /**
     * Takes no arguments, because the fragment shows every topic.
     */
    public static TopicsFragment getInstance() {

        TopicsFragment fragment = new TopicsFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_topics, container, false);

        initialiseViews(root, inflater, container);
        downloadTopics();

        FontManager.overrideFonts(root);

        return root;
    }

    private void initialiseViews(View v, LayoutInflater inflater, ViewGroup container) {
        list = (ListView)v.findViewById(R.id.topics_list);
        // The list has no header, so a click position is the same as the adapter index.
        list.setOnItemClickListener(this);
        
        adapter = new TopicAdapter(getActivity(), R.layout.list_topic);
        
        list.setAdapter(adapter);
    }

    public void downloadTopics() {
        Iterator<Topic> topicIterator = Topic.findAll(Topic.class);

        adapter.clear();

        while (topicIterator.hasNext()) {
            adapter.add(topicIterator.next());
        }

        APIConnector<Topic> registerAPIConnector = new APIConnector<Topic>("topics", APIConnector.HTTP_GET, new Topic());

        registerAPIConnector.executeForResultAsync(new APIConnector.ConnectorListListener<Topic>() {
            @Override
            public void OnPostExecute(ArrayList<Topic> result, String error) {

                if (result != null) {
                    // A list already filled from storage is left alone, so the rows do not change
                    // under the user while they browse.
                    if (adapter.getCount() == 0) {
                        adapter.clear();
                        for (Topic topic : result) {
                            adapter.add(topic);
                        }
                    }

                    // Saving happens even when the list was not replaced, so the next load from
                    // storage picks up the server's data.
                    for (Topic topic : result) {
                        topic.saveRecord();
                    }
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

        Topic topic = this.adapter.getItem(position);

        // This is an exact, case-sensitive match on the title; it only decides the analytics
        // event, and navigation happens for every topic.
        if(topic.getTitle().equals("Partners")) {
            //GA call
            EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
            easyTracker.send(MapBuilder.createEvent("ui_action", "topic_pressed", "partners_pressed", null).build());
        }

        TopicActivity.Launch(getActivity(), topic);
    }
}
