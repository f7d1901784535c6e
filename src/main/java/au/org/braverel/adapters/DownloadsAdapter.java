/*
 * Renders one row per meditation with its title, file size and a download-state icon. The icon
 * depends on the DownloadService given through setDownloadService and on whether the meditation's
 * local file exists. A progress bar appears only while the service reports the meditation as
 * downloading.
 */
package au.org.braverel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import au.org.braverel.R;
import au.org.braverel.model.Meditation;
import au.org.braverel.services.DownloadService;
import au.org.braverel.tools.FontManager;

import java.io.File;

public class DownloadsAdapter extends ArrayAdapter<Meditation> {

	private Context context;
	/**
	 * Null until setDownloadService is called; while it is null, rows show only the downloaded or
	 * not-downloaded state.
	 */
	private DownloadService mDownloadService;
	
	public DownloadsAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		this.context = context;
	}
	
	public void setDownloadService(DownloadService service) {
		this.mDownloadService = service;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cell = convertView;
		if (cell == null) {
			cell = LayoutInflater.from(context).inflate(R.layout.list_download, parent, false);
			FontManager.overrideFonts(cell);
		}
		
		TextView titleText = (TextView) cell.findViewById(R.id.title_text);
		TextView sizeText = (TextView) cell.findViewById(R.id.size_text);
		
		Meditation meditation = getItem(position);
		titleText.setText(meditation.getTitle());
		sizeText.setText(meditation.getFile().getFileSizeString());
		
		ImageView downloadingImageView = (ImageView) cell.findViewById(R.id.downloading_image);
		ProgressBar downloadProgress = (ProgressBar) cell.findViewById(R.id.download_progress);
		
		File localFile = meditation.getFile().getLocalFile(context);
		
		// The checks run in order, so a downloading state wins over an existing local file and
		// such a row shows the downloading icon.
		if (mDownloadService != null && mDownloadService.isDownloading(meditation.getMeditationId())) {			
			downloadingImageView.setImageResource(R.drawable.icon_downloading);
			downloadProgress.setVisibility(View.VISIBLE);
			downloadProgress.setMax(100);
			
			// Only the meditation the service is working on now gets its live progress out of 100;
			// other meditations it reports as downloading show 0.
			if (mDownloadService.getCurrentMeditationId() == meditation.getMeditationId())
				downloadProgress.setProgress(mDownloadService.getCurrentProgress());
			else 
				downloadProgress.setProgress(0);
		} else if (localFile.exists()) {
			downloadingImageView.setImageResource(R.drawable.icon_delete);
			downloadProgress.setVisibility(View.GONE);
		} else {
			downloadingImageView.setImageResource(R.drawable.icon_download);
			downloadProgress.setVisibility(View.GONE);			
		}		
			
		return cell;
	}
}
