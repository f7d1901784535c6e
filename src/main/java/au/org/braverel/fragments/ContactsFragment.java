/*
 * Shows the helpful-contacts categories in a list. The categories are fetched from
 * content/helpfulcontacts every time the view is created, and only when a current user exists. The
 * asynchronous result replaces everything the list adapter held.
 */
package au.org.braverel.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import au.org.braverel.R;
import au.org.braverel.adapters.ContactsAdapter;
import au.org.braverel.model.ContactsCategory;
import au.org.braverel.tools.APIConnector;
import au.org.braverel.tools.FontManager;
import au.org.braverel.tools.UserPreferences;

import java.util.ArrayList;

public class ContactsFragment extends Fragment {
    public static String TAG = ContactsFragment.class.getSimpleName();

    ArrayList<ContactsCategory> contactsCategories;
    private ListView list;
    private ContactsAdapter adapter;

    public static ContactsFragment getInstance() {
        ContactsFragment instance = new ContactsFragment();
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        super.onCreateView(inflater, container, saveInstanceState);

        View layout = inflater.inflate(R.layout.fragment_topics, container, false);
        initialiseViews(layout, inflater, container);
        downloadContacts();
        FontManager.overrideFonts(layout);
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The title is set again on every resume, so it shows even after another screen has
        // changed it.
        getActivity().setTitle("Resources & Helpful Contacts");
    }

    private void initialiseViews(View layout, LayoutInflater inflater, ViewGroup container) {
        list = (ListView) layout.findViewById(R.id.topics_list);

        // The adapter starts empty, and the download callback fills it.
        adapter = new ContactsAdapter(getActivity(), R.layout.list_contact);
        list.setAdapter(adapter);
    }

    public void downloadContacts() {
        UserPreferences appData = UserPreferences.getInstance();

        try {
            // Throws when no user is logged in, skipping the request
            appData.getCurrentUser(getActivity()).getMinderID();

            // The request itself sends no user data, because the minder id above is read only as a
            // presence check.
            APIConnector<ContactsCategory> registerAPIConnector = new APIConnector<ContactsCategory>("content/helpfulcontacts",
                    APIConnector.HTTP_GET, new ContactsCategory());
            registerAPIConnector.executeForResultAsync(new APIConnector.ConnectorListListener<ContactsCategory>() {
                public void OnPostExecute(ArrayList<ContactsCategory> results, String errorString) {
                    // The server results replace whatever the adapter held. A failed request
                    // brings no results and leaves the list empty.
                    contactsCategories = results;

                    adapter.clear();
                    if (results != null)
                        adapter.addAll(results);
                }
            });
        } catch (NullPointerException ex) {
            // Only a NullPointerException is caught here, and any other exception is passed up to
            // the caller.
            ex.printStackTrace();
        }
    }

}
