/*
 * Lists meditations that can be downloaded, under a header with a Wi-Fi-only switch, a clear-all
 * button, and counters for the number and megabytes of files in the app's private "audio"
 * directory. When the view is created, the list is filled from stored Meditation records and then
 * replaced by the server's list once the asynchronous "meditations" request returns; in both cases
 * entries with a repeated file id are dropped. While resumed, the fragment binds to
 * DownloadService, registers itself as the download listener and hands the service to the adapter;
 * onPause clears the listener and unbinds. Tapping a row ignores it while it downloads, offers to
 * delete an existing local file, or starts a download. Progress and completion callbacks redraw
 * the rows and counters.
 */
package au.org.braverel.fragments;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import au.org.braverel.R;
import au.org.braverel.adapters.DownloadsAdapter;
import au.org.braverel.model.Meditation;
import au.org.braverel.services.DownloadService;
import au.org.braverel.tools.APIConnector;
import au.org.braverel.tools.FontManager;
import au.org.braverel.tools.UserPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class DownloadManagerFragment extends Fragment
	implements DownloadService.DownloadListener, AdapterView.OnItemClickListener
{
    /**
     * Holds the deduplicated, sorted list last given to the adapter; each load replaces it with a
     * new list rather than editing it.
     */
    ArrayList<Meditation>downloads;
	private DownloadsAdapter downloadsAdapter;
	private ListView downloadsList;
	private TextView sessionCountView;
	private TextView downloadSizeView;
	Switch wifiSwitch;

	/**
	 * True between onServiceConnected and onServiceDisconnected; onPause reads it to decide
	 * whether there is a binding to release.
	 */
	private boolean downloadBound = false;
    private DownloadService downloadService;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		// Inflate the layout for this fragment
		View layout  = inflater.inflate(R.layout.downloadmanager, container, false);
		
		initialiseViews(layout, inflater, container);
		
		FontManager.overrideFonts(layout);

		return layout;
	}

	private void initialiseViews(View layout, LayoutInflater inflater, ViewGroup container)
	{
		downloadsList = (ListView) layout.findViewById(R.id.download_list);
		
		// Passing the list as parent with attach false gives the header ListView layout params; as
		// a header it takes position 0, so every item position is shifted by one (see
		// onItemClick).
		View listHeader = inflater.inflate(R.layout.downloadmanager_header, downloadsList, false);
		
		downloadsList.addHeaderView(listHeader);
		downloadsList.setOnItemClickListener(this);
		
		Button wifiButton = (Button) listHeader.findViewById(R.id.wifi_only_button);

		wifiSwitch = (Switch) listHeader.findViewById(R.id.wifi_only_switch);

		Button clearButton = (Button) listHeader.findViewById(R.id.clear_meditations_button);
		
		// The stored preference is applied before the listener is attached, so this initial
		// setChecked does not write the value back.
		wifiSwitch.setChecked(UserPreferences.getInstance().shouldDownloadInWifiModeOnly(getActivity()));
		
		wifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
			{
				wifiSwitchDidChange(isChecked);
			}
		});
		
		// Toggling the switch fires its change listener, so a button press saves the preference
		// through the same path as touching the switch.
		wifiButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// manually toggle
				wifiSwitch.toggle();
			}
		});
		
		clearButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				didPressClearButton();
			}
		});

		sessionCountView = (TextView) listHeader.findViewById(R.id.med_count);
		downloadSizeView = (TextView) listHeader.findViewById(R.id.data_size);

		// The adapter must exist before downloadMeditations and updateLocalFileCounts run just
		// below, since loading clears and refills it.
		downloadsAdapter = new DownloadsAdapter(getActivity(), R.layout.list_download);
		downloadsList.setAdapter(downloadsAdapter);
		
		FontManager.overrideFonts(listHeader);
		
		downloadMeditations();
		updateLocalFileCounts();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();

		// Binding here and unbinding in onPause keeps the connection only while the fragment is
		// resumed; BIND_AUTO_CREATE starts the service if it is not running.
		getActivity().bindService(new Intent(getActivity(), DownloadService.class), _downloadConnection, Context.BIND_AUTO_CREATE);
		getActivity().setTitle("Download Manager");
	}

	
    /** Defines callbacks for service binding, passed to bindService() */
    private ServiceConnection _downloadConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // We've bound to the service, cast the IBinder and get the DownloadService instance
            DownloadService.LocalBinder binder = (DownloadService.LocalBinder) service;
            // The LocalBinder cast holds only for an in-process binding, which gives direct access
            // to the service object.
            downloadService = binder.getService();

            downloadService.setDownloadListener(DownloadManagerFragment.this);
            downloadsAdapter.setDownloadService(downloadService);
            downloadBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            downloadService = null;
            downloadsAdapter.setDownloadService(null);
            downloadBound = false;
        }
    };
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		if (downloadBound)
		{
			// The listener is cleared before unbinding so the service stops calling back into a
			// paused fragment.
			downloadService.setDownloadListener(null);
			getActivity().unbindService(_downloadConnection);
		}
	}

	public void downloadMeditations()
	{
		downloads = new ArrayList<>();
		// Reads every locally stored Meditation so the list shows something before the network
		// replies.
		Iterator<Meditation> meditationIterator  = Meditation.findAll(Meditation.class);
		
		while (meditationIterator.hasNext())
		{
			Meditation meditation = meditationIterator.next();
            boolean addMeditation = true;
            // Linear scan keeps only the first meditation per file id: if two records share file
            // id 7, only the one met first is listed.
            for(Meditation meditationfromList: downloads){
                if(meditationfromList.getFile().getFileId() == meditation.getFile().getFileId())
                    addMeditation = false;
            }
            if(addMeditation)downloads.add(meditation);
		}
		
		// With no stored records the adapter is left untouched and waits for the server result.
		if (downloads.size() > 0)
		{
			Collections.sort(downloads);

			downloadsAdapter.clear();
			downloadsAdapter.addAll(downloads);
		}

		// The request runs asynchronously; the listener receives the parsed list, or null on
		// failure.
		APIConnector<Meditation> registerAPIConnector = new APIConnector<Meditation>("meditations", APIConnector.HTTP_GET, new Meditation()); 
		registerAPIConnector.executeForResultAsync(new APIConnector.ConnectorListListener<Meditation>() {

			@Override
			public void OnPostExecute(ArrayList<Meditation> result, String errorMessage)
			{
				// A null result leaves the locally loaded list on screen.
				if(result != null)
				{
					downloads = new ArrayList<>();
					
					for (Meditation meditation : result)
					{
						// Every server record is saved, including ones the duplicate check below
						// leaves out of the displayed list.
						meditation.saveRecord();
                        boolean addMeditation = true;
                        for(Meditation meditationfromList: downloads){
                            if(meditationfromList.getFile().getFileId() == meditation.getFile().getFileId())
                                addMeditation = false;
                        }
                        if(addMeditation)downloads.add(meditation);					}

					Collections.sort(downloads);

					downloadsAdapter.clear();
					downloadsAdapter.addAll(downloads);
				}
			}
		});
	}
	
	private void wifiSwitchDidChange(boolean newValue)
	{
		UserPreferences appData = UserPreferences.getInstance();
		appData.setShouldDownloadInWifiModeOnly(getActivity(), newValue);
	}
	
	private void updateLocalFileCounts()
	{
		// Counts only the files directly inside filesDir/audio, the same directory the clear
		// button empties.
		File directory = new File(getActivity().getFilesDir(), "audio");
		
		long totalSize = 0;
		int fileCount = 0;
		double mbUsed = 0;
		
		try
		{
			// listFiles gives null when the directory does not exist; the resulting
			// NullPointerException is caught and the counts stay at zero.
			for (File file : directory.listFiles())
			{
				totalSize += file.length();
				fileCount++;
			}
			
			
			// The integer division truncates to whole kilobytes before the floating division:
			// 5,500,000 bytes gives 5371 KB, then about 5.245 MB.
			mbUsed = (totalSize / 1024) / 1024.0;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// Below 10 MB one decimal place is kept (5.245 becomes 52.45, rounds to 52, then 5.2);
		// from 10 MB up the value is rounded to a whole number (123.6 shows as 124).
		if (mbUsed < 10)
		{
			mbUsed = mbUsed * 10;
			mbUsed = Math.round(mbUsed);
			mbUsed = mbUsed / 10.0;
			
			downloadSizeView.setText(String.valueOf(mbUsed));
		}
		else 
		{
			long mbUsedRound = Math.round(mbUsed);
			
			downloadSizeView.setText(String.valueOf(mbUsedRound));
		}
		
		sessionCountView.setText(String.valueOf(fileCount));
	}
	
	private void didPressClearButton()
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
				.setTitle("Delete file?")
				.setMessage("Are you sure you want to delete all audio data?")
				.setNegativeButton("Cancel", null)
				.setPositiveButton("Delete", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int which)
			{
				File directory = new File(getActivity().getFilesDir(), "audio");
				
				File[] files = directory.listFiles();
				
				// the audio directory may not exist yet
				if (files != null)
				{
					for (File file : files)
					{
						file.delete();
					}
				}
				
				// Rows are redrawn so the adapter can re-check which local files still exist.
				downloadsAdapter.notifyDataSetChanged();
				
				updateLocalFileCounts();
			}
		});
		
		dialog.create().show();
	}
	
	@Override
	public void onDownloadProgress(int meditationId, float progress)
	{
		// The meditation id and progress value are not used here; the whole list is redrawn and
		// the adapter reads state from the bound service.
		downloadsAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDownloadComplete(int meditationId)
	{
		downloadsAdapter.notifyDataSetChanged();
		
		updateLocalFileCounts();
	}

	@Override
	public void onItemClick(AdapterView<?> view, View row, int position, long l)
	{
		// position 0 is the list header
		Meditation meditation = downloadsAdapter.getItem(position -1);

		final File localFile = meditation.getFile().getLocalFile(getActivity());
		
		// A row whose download is in progress is ignored, even if its local file already exists.
		if (downloadService != null && downloadService.isDownloading(meditation.getMeditationId()))
		{
			// do nothing
		}
		else if (localFile.exists())
		{
			AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
					.setTitle("Delete file?")
					.setMessage("Are you sure you want to delete " + meditation.getTitle() + "?")
					.setNegativeButton("Cancel", null)
					.setPositiveButton("Delete", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialogInterface, int which)
				{
					localFile.delete();
					
					downloadsAdapter.notifyDataSetChanged();
					
					updateLocalFileCounts();
				}
			});

			dialog.create().show();
		}
		else
		{
			// Called statically with the activity, so a download can start even before the service
			// connection is up.
			DownloadService.BeginDownload(getActivity(), meditation);
			
			downloadsAdapter.notifyDataSetChanged();
		}
	}
}
