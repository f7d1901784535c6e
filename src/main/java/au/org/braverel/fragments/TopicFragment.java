/*
 * Lists the meditations that belong to one topic, under a header that shows the topic's copy text.
 * The list is first filled from locally stored Meditation records. If none of them match, every
 * meditation is fetched from the "meditations" API, the ones in this topic are shown, and all of
 * them are saved locally. Tapping a row opens AudioActivity with that meditation.
 */
package au.org.braverel.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import au.org.braverel.R;
import au.org.braverel.activities.AudioActivity;
import au.org.braverel.adapters.MeditationAdapter;
import au.org.braverel.model.Meditation;
import au.org.braverel.model.Topic;
import au.org.braverel.tools.APIConnector;
import au.org.braverel.tools.FontManager;

import java.util.ArrayList;
import java.util.Iterator;

public class TopicFragment extends Fragment implements AdapterView.OnItemClickListener {

    public static String TAG = TopicFragment.class.getSimpleName();

    private MeditationAdapter adapter;

    private ListView list;

    private Topic topic;

    /**
     * The topic is also kept in the arguments, which onCreateView reads at once, so a recreated
     * fragment still has it. The fragment must be created through this method.
     */
    public static TopicFragment getInstance(Topic topic) {
        TopicFragment fragment = new TopicFragment();

        fragment.topic = topic;
        Bundle arguments = new Bundle();
        arguments.putParcelable(Topic.TAG, topic);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        // The topic must be restored before initialiseViews, which reads its copy text.
        topic = getArguments().getParcelable(Topic.TAG);
        View root = inflater.inflate(R.layout.fragment_topics, container, false);

        initialiseViews(root, inflater, container);
        // This relies on the adapter that initialiseViews has just created.
        downloadMeditations();

        getActivity().setTitle(topic.getTitle());

        FontManager.overrideFonts(root);

        return root;
    }

    private void initialiseViews(View v, LayoutInflater inflater, ViewGroup container) {
        list = (ListView)v.findViewById(R.id.topics_list);
        
        View header = inflater.inflate(R.layout.header_topic, list, false);
        list.addHeaderView(header);

        // A null stage is passed because topic rows are not tied to a timeline stage.
        adapter = new MeditationAdapter(getActivity(), R.layout.list_topic_meditation, null, false);

        list.setOnItemClickListener(this);

        FontManager.overrideFonts(header);
        
        TextView copyText = (TextView) header.findViewById(R.id.copy_text);
        copyText.setText(topic.getCopy());
        
        // addHeaderView is called before setAdapter, which older platform versions require.
        list.setAdapter(adapter);
    }
    
    public void downloadMeditations() {
        Iterator<Meditation> meditationIterator = Meditation.findAll(Meditation.class);

        adapter.clear();

        while (meditationIterator.hasNext()) {
            Meditation med = meditationIterator.next();
            if (med.isInTopic(topic.getTopicId())) {
                adapter.add(med);
            }
        }
        
        // The network is used only when no local meditation matches, so a topic with local matches
        // is never refreshed from here.
        if (adapter.getCount() <=0) {
            APIConnector<Meditation> registerAPIConnector = new APIConnector<Meditation>("meditations", APIConnector.HTTP_GET, new Meditation());

            registerAPIConnector.executeForResultAsync(new APIConnector.ConnectorListListener<Meditation>() {
                @Override
                public void OnPostExecute(ArrayList<Meditation> result, String error) {
                    adapter.clear();
                    // A failed download brings no list and leaves the topic empty.
                    if (result == null)
                        return;
                    for (Meditation med : result) {
                        if (med.isInTopic(topic.getTopicId())) {
                            adapter.add(med);
                        }
                        // Every fetched meditation is saved, not just the matching ones, so other
                        // topics can find them locally later.
                        med.saveRecord();
                    }
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

        // The header row has no meditation behind it
        if (position < 1) {
            return;
        }

        // Positions count the header as 0, so position 1 maps to adapter item 0.
        Meditation meditation = this.adapter.getItem(position - 1);
        AudioActivity.Launch(getActivity(), null, meditation, null);
    }
}
