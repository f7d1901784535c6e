/*
 * Lists the stored reminders, one cell per saved SMNotification showing its title and date. The
 * add button pushes a NotifcationScheduler onto MainActivity's back stack with this fragment as
 * its callingClass, so after scheduling, refreshNotifs reloads the list from storage. The title
 * "Reminders" is set on each resume, including when returning from the scheduler.
 */
package au.org.braverel.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import au.org.braverel.R;
import au.org.braverel.activities.MainActivity;
import au.org.braverel.adapters.NotificationListAdapter;
import au.org.braverel.beans.NotificationCellItem;
import au.org.braverel.model.SMNotification;
import au.org.braverel.tools.FontManager;

import java.util.ArrayList;
import java.util.Iterator;

public class NotificationManagerFragment extends Fragment {

    private ListView notificationList;
    ImageButton addButton;
    /**
     * Created in initialiseViews, so refreshNotifs works only after this fragment's view has been
     * built.
     */
    NotificationListAdapter adapter;
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View layout = inflater.inflate(R.layout.notification_manager, container, false);
        initialiseViews(layout, inflater, container);
        FontManager.overrideFonts(layout);

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume so the title comes back after returning from the scheduler.
        getActivity().setTitle("Reminders");
    }

    private void initialiseViews(View layout, LayoutInflater inflater, ViewGroup container) {
        notificationList = (ListView) layout.findViewById(R.id.notifcationList);
        addButton = (ImageButton) layout.findViewById(R.id.add);
        
        addButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addReminder();
			}
		});
        // Each cell keeps its SMNotification as well as the title and date it shows.
        ArrayList<NotificationCellItem> list = new ArrayList<NotificationCellItem>();
        Iterator<SMNotification> iter = SMNotification.findAll(SMNotification.class);

        while(iter.hasNext()) {
            SMNotification n = iter.next();
            NotificationCellItem item = new NotificationCellItem(n.getTitle(), n.getDate(), n);
            list.add(item);
        }
        // The empty message is only hidden here, when the view is built, not by refreshNotifs.
        if (list.size() > 0) {
            layout.findViewById(R.id.emptyNotifications).setVisibility(View.INVISIBLE);
        }

        adapter = new NotificationListAdapter(getActivity(), list);
        notificationList.setAdapter(adapter);
    }
    
    private void addReminder() {
		NotifcationScheduler fragment = new NotifcationScheduler();
        // Links the scheduler back so it can call refreshNotifs after scheduling.
        fragment.callingClass = this;
		((MainActivity)getActivity()).addFragmentToBackstack(fragment);
	}

    /**
     * Rebuilds the whole list from storage and hands it to the existing adapter rather than making
     * a new one.
     */
    public void refreshNotifs() {
        ArrayList<NotificationCellItem> list = new ArrayList<NotificationCellItem>();
        Iterator<SMNotification> iter = SMNotification.findAll(SMNotification.class);

        while(iter.hasNext()) {
            SMNotification n = iter.next();
            NotificationCellItem item = new NotificationCellItem(n.getTitle(), n.getDate(), n);
            list.add(item);
        }

        adapter.setItems(list);
        adapter.notifyDataSetChanged();

    }
}
