/*
 * Downloads meditation audio files one at a time, queued through start intents from BeginDownload.
 * A single Downloader AsyncTask drains the shared queue on a background thread. For each file it
 * builds an S3 URL from the bucket and path and streams the body into the meditation's local file.
 * Progress goes to an optional bound DownloadListener and to an ongoing notification. The queue
 * and the _downloader reference are coordinated through the service's monitor, so each new request
 * is either picked up by the running task or starts a new one. When the queue is empty, the task
 * ends and stops the service.
 */
package au.org.braverel.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import au.org.braverel.R;
import au.org.braverel.model.Meditation;
import au.org.braverel.tools.UserPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadService extends Service {
	private final IBinder _binder = new LocalBinder();
	private static final int NOTIFY_ID = 40;
	private DownloadListener _listener;
	/**
	 * These hold the id and the percentage (0–100) of the file being fetched. They are not reset
	 * afterwards, so they keep the last values once downloads finish.
	 */
	private int downloadMeditationId;
	private int downloadProgress;
	/**
	 * A CopyOnWriteArrayList lets the main thread add items and iterate in isDownloading while the
	 * background thread reads and removes.
	 */
	List<Meditation> downloadQueue;
	private NotificationManager nm;
	Downloader _downloader;
	
	public interface DownloadListener{
		public void onDownloadProgress(int meditationId, float percentage);
		public void onDownloadComplete(int meditationId);
	}
	
	public class LocalBinder extends Binder {
		public DownloadService getService() {
			return DownloadService.this;
		}
	}
	
	public void setDownloadListener(DownloadListener _listener){
		this._listener = _listener;
	}
	
	public int getCurrentMeditationId(){
		return downloadMeditationId;
	}
	public int getCurrentProgress(){
		return downloadProgress;
	}
	@Override
	public IBinder onBind(Intent intent) {
		return _binder;
	}
	
	/**
	 * A meditation stays in the queue until its attempt ends, so this is also true while it is
	 * being fetched.
	 */
	public boolean isDownloading(int meditationId){
		if(downloadQueue != null){
    		for(Meditation meditation : downloadQueue){
    			if(meditation.getMeditationId() == meditationId)
    				return true;
    		}
    	}
		return false;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		if(nm == null)
			nm = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		if(intent != null && intent.hasExtra(Meditation.TAG)){
			Meditation meditation = intent.getParcelableExtra(Meditation.TAG);
			// Requests without a file, or with an empty file path, are dropped.
			if(meditation != null && meditation.getFile() != null && meditation.getFile().getFilePath().length() > 0){
	    		if(downloadQueue == null)
	    			downloadQueue = new CopyOnWriteArrayList<Meditation>();
	    		// Adding the item and checking _downloader happen under the same lock as
	    		// hasQueuedDownloads. Either the running loop sees the new item, or that loop has
	    		// already cleared _downloader and a new task starts here.
	    		synchronized(this){
		    		downloadQueue.add(meditation);
		    		if(_downloader == null){
		    			_downloader = new Downloader();
		        		_downloader.execute();
		    		}
	    		}
			}
		}
		return Service.START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// cancel(true) interrupts the worker thread. A pending 10-second sleep then returns early,
		// and the read loop sees isCancelled.
		if(downloadQueue != null)
			downloadQueue.clear();
		if(_downloader != null){
			_downloader.cancel(true);
			_downloader = null;
		}
		clearNotification();
	}
	
	/**
	 * Clears _downloader in the same step that finds the queue empty, so that a request arriving
	 * after this point starts a new task.
	 */
	private synchronized boolean hasQueuedDownloads(){
		if(downloadQueue.size() > 0)
			return true;
		_downloader = null;
		return false;
	}
	
	public static void BeginDownload(Context ctx, Meditation product){
		Intent intent = new Intent(ctx, DownloadService.class);
		intent.putExtra(Meditation.TAG, product);
		ctx.startService(intent);
	}
	
	class Downloader extends AsyncTask<Void, Integer, Void>{
		Meditation currentProduct;
		private Calendar lastUpdate;
		private PowerManager.WakeLock mWakeLock;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Keep the CPU awake while downloading
			PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
			// Held from onPreExecute until onPostExecute or onCancelled releases it.
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
			mWakeLock.acquire();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
    		// Each pass takes the head of the queue and removes it whether it succeeds, fails or
    		// is skipped. Only the Wi-Fi wait leaves it queued.
    		while(hasQueuedDownloads()){
    			UserPreferences appData = UserPreferences.getInstance();
    			// With the Wi-Fi-only preference set and no Wi-Fi, the item stays at the head of
    			// the queue and the check repeats every 10 seconds.
    			if(appData.shouldDownloadInWifiModeOnly(getApplicationContext())){
	    			ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    			NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    			if(!mWifi.isConnected()){
	    				//Just wait 10 seconds and try again
	                    try {
	                    	Thread.sleep(10000);
	                    } catch (InterruptedException e) {
	                            e.printStackTrace();
	                            return null;
	                    }
	                    continue;
	    			}
    			}
	    			
	    		currentProduct = downloadQueue.get(0);
	    		downloadProgress = 0;
	    		downloadMeditationId = currentProduct.getMeditationId();
	    		
	    		InputStream input = null;
	    		OutputStream output = null;
	    		HttpURLConnection connection = null;
	    		try {
	    			String audioURL = "https://" + currentProduct.getFile().getBucketName() + ".s3.amazonaws.com/" + currentProduct.getFile().getFilePath().replace(" ", "%20");
	    			
		    		URL url = new URL(audioURL);
		    		connection = (HttpURLConnection) url.openConnection();
		    		connection.connect();
		
		    		// expect HTTP 200 OK, so we don't mistakenly save error report
		    		// instead of the file
		    		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
		    			// continue inside try still runs finally, so a non-200 response removes
		    			// the item and closes the connection without writing a file.
		    			continue;
		    		}
		    		// this will be useful to display download percentage
		    		// might be -1: server did not report the length
		    		int fileLength = connection.getContentLength();
		
		    		// download the file
		    		input = connection.getInputStream();
		    		File audioFile = currentProduct.getFile().getLocalFile(getApplicationContext());
		    		
		    		File audioDirectory = new File(getApplicationContext().getFilesDir(), "audio");
		    		if(!audioDirectory.exists()){
		    			audioDirectory.mkdirs();
		    		}
		    		
		    		output = new FileOutputStream(audioFile);
		
		    		byte data[] = new byte[4096];
		    		long total = 0;
		    		int count;
		    		// Reads 4096-byte chunks. For example, 1048576 of 4194304 bytes publishes 25.
		    		while ((count = input.read(data)) != -1) {
		    			// stop if the task was cancelled
		    			if (isCancelled()) {
		    				// The partial file is deleted on cancel. finally still closes the
		    				// streams and dequeues the item.
		    				input.close();
		    				audioFile.delete();
		    				return null;
		    			}
		    			total += count;
		    			// publishing the progress....
		    			if (fileLength > 0) // only if total length is known
		    				publishProgress(new Integer[]{currentProduct.getMeditationId(), (int) (total * 100 / fileLength)});
		    			output.write(data, 0, count);
		    		}
		    		// 100 is always published at the end, even when the length was unknown.
		    		// onProgressUpdate treats 100 as completion.
		    		publishProgress(new Integer[]{currentProduct.getMeditationId(), 100});
	    		} catch (Exception e) {
	    			Log.e("AudioDownloader", "Error in Downloader", e);
	    			// A partly written file is removed, so it is fetched again and not played.
	    			if (output != null)
	    				currentProduct.getFile().getLocalFile(getApplicationContext()).delete();
	    			downloadQueue.remove(currentProduct);
	    			continue;
	    		} finally {
	    			// Runs for every outcome. Removing an item the catch block already removed has
	    			// no effect.
	    			downloadQueue.remove(currentProduct);
					try {
	    				if (output != null)
	    					output.close();
	    				if (input != null)
	    					input.close();
	    			} catch (IOException ignored) {
	    			}
	
	    			if (connection != null)
	    				connection.disconnect();
	    		}
    		}
			return null;
		}
        @Override
        protected void onProgressUpdate(Integer... values) {
        	super.onProgressUpdate(values);
        	int meditationId = values[0];
    		int progress = values[1];
    		downloadProgress = progress;
    		if(progress == 100){
    			if (_listener != null)
    				_listener.onDownloadComplete(meditationId);
    			clearNotification();
    		}else{
    			Calendar updateTime = Calendar.getInstance();
    			updateTime.add(Calendar.MILLISECOND, -500);
    			if(lastUpdate == null || lastUpdate.getTimeInMillis() <= updateTime.getTimeInMillis()){
    				lastUpdate = Calendar.getInstance();
    				if (_listener != null)
    					_listener.onDownloadProgress(meditationId, progress / (float)100);
    				updateNotification(currentProduct, progress);
    			}
    		}
        }
        @Override
        protected void onPostExecute(Void result) {
        	// Reached only when hasQueuedDownloads finds the queue empty. Stopping the service
        	// leads to onDestroy, which clears the notification.
        	mWakeLock.release();
        	stopService(new Intent(getApplicationContext(), DownloadService.class));
        }
        @Override
        protected void onCancelled() {
        	// A cancelled task skips onPostExecute, so the wake lock is released here.
        	mWakeLock.release();
        }
	};
	
	/**
	 * Uses nm, which onStartCommand sets before any task starts.
	 */
	private void updateNotification(Meditation meditation, int progress){
		NotificationCompat.Builder mBuilder =
			new NotificationCompat.Builder(getApplicationContext())
				.setSmallIcon(R.drawable.icon_notification)
				.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
				.setContentTitle("Downloading " + meditation.getTitle())
				.setProgress(100, progress, false)
				.setOngoing(true);
		Notification n = mBuilder.build();
		nm.notify(NOTIFY_ID, n);
	}
	private void clearNotification(){
		if(nm != null)
			nm.cancel(NOTIFY_ID);
	}
}
