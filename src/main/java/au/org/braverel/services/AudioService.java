/*
 * Plays a meditation's locally stored audio through one MediaPlayer, driven by start intents that
 * the static helpers build: Play, pause/resume, stop, and stop-only-if-paused. While audio is
 * loaded, an ongoing notification shows pause/play and stop actions whose PendingIntents send
 * those same intents back to onStartCommand. A bound client can register an AudioListener to hear
 * play-state changes and the end of the service. player, currentMeditation and nm are set together
 * when playback starts, and stop() clears all three. If the file is not on disk, Play hands the
 * meditation to DownloadService instead.
 */
package au.org.braverel.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import au.org.braverel.R;
import au.org.braverel.activities.AudioActivity;
import au.org.braverel.model.Meditation;

import java.io.File;
import java.io.IOException;

public class AudioService extends Service implements MediaPlayer.OnCompletionListener {
	private final IBinder _binder = new LocalBinder();
	MediaPlayer player;
	private NotificationManager nm;
	/**
	 * These are intent extra keys. Only whether a key is present matters, not its value.
	 */
	private static String PAUSE = "PAUSE";
	private static String STOP = "STOP";
	private static String PLAY = "PLAY";
	private static final int NOTIFY_ID = 20;
	private AudioListener _listener;
	Meditation currentMeditation;
	
	public interface AudioListener{
		public void OnPlayStateChanged(boolean newValue);
		public void OnAudioFinished();
	}
	
	public class LocalBinder extends Binder {
		public AudioService getService() {
			return AudioService.this;
		}
	}
	
	/**
	 * Reports the current state at once, so a newly attached client shows the right play/pause
	 * state without waiting for a change.
	 */
	public void setMusicListener(AudioListener _listener){
		this._listener = _listener;
		if(this._listener != null)
			this._listener.OnPlayStateChanged(player != null && player.isPlaying());
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		stop();
	}
	
	/**
	 * Gives a fraction from 0 to 1, for example 30000 ms played of 120000 ms gives 0.25, and gives
	 * 0 when nothing is loaded.
	 */
	public float getProgress(){
		if(player == null) return 0;
		return(player.getCurrentPosition() / (float) player.getDuration());
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return _binder;
	}
	
	public static void Play(Context ctx, Meditation meditation){
		Intent intent = new Intent(ctx, AudioService.class);
		intent.putExtra(Meditation.TAG, meditation);
		intent.putExtra(PLAY, true);
		ctx.startService(intent);
	}
	
	private Meditation getCurrentMeditation(){
		return currentMeditation;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		if(nm == null)
			nm = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		if(intent != null){
			// The combined PAUSE+STOP check must come first, because the plain PAUSE branch would
			// also match that intent. It stops only a loaded player that is not playing, and
			// leaves a playing one running.
			if(intent.hasExtra(PAUSE) && intent.hasExtra(STOP)){
				if(player != null && !player.isPlaying()){
					stop();
				}
			}else if(intent.hasExtra(PAUSE)){
				pause();
			}else if(intent.hasExtra(STOP)){
				stop();
			}else if(intent.hasExtra(PLAY)){
				Meditation meditation = intent.getParcelableExtra(Meditation.TAG);
				if(meditation != null){
					// The same meditation is recognised by reference or by id, so a repeat Play
					// leaves playback as it is, whether paused or not.
					if(meditation == currentMeditation || (currentMeditation != null && meditation.getMeditationId() == currentMeditation.getMeditationId())){
						// Already the current meditation, nothing to start
					}else{
						File audioFile = meditation.getFile().getLocalFile(getApplicationContext());
						if(audioFile.exists()){
							// MediaPlayer.create prepares the player itself. A reused player must
							// be reset and prepared again before it can start.
							if(player == null){
								player = MediaPlayer.create(this, Uri.fromFile(audioFile));
							}else{
								player.reset();
								try {
									player.setDataSource(getApplicationContext(), Uri.fromFile(audioFile));
									player.prepare();
								} catch (IOException e) {
									e.printStackTrace();
									// Deleting the unreadable file means the next Play finds it
									// missing and downloads it again.
									audioFile.delete();
								}
							}
							// MediaPlayer.create returns null when it cannot open the file. In
							// that case the service stops itself.
							if(player != null){
								currentMeditation = meditation;
								player.setOnCompletionListener(this);
								player.start();
								updateNotification();
								if(_listener != null)
									_listener.OnPlayStateChanged(player.isPlaying());
							}else{
								this.stopSelf();
							}
						}else{
							// No playback starts on this request. Only the download is queued.
							DownloadService.BeginDownload(getApplicationContext(), meditation);
						}
					}
				}
			}
		}
		// As a sticky service it can be restarted with a null intent, which the null check above
		// ignores.
		return Service.START_STICKY;
	}
	
	/**
	 * Toggles between paused and playing, then refreshes the notification's action and tells the
	 * listener.
	 */
	private void pause(){
		if(player != null){
			if(player.isPlaying()){
				player.pause();
			}else{
				player.start();
			}
			updateNotification();
			if(_listener != null)
				_listener.OnPlayStateChanged(player.isPlaying());
		}
	}
	
	/**
	 * The player and current meditation are released and nm is cleared. onStartCommand obtains nm
	 * again if the service is restarted.
	 */
	private void stop(){
		if(player != null){
			player.stop();
			player.release();
			player = null;
		}
		currentMeditation = null;
		if(nm != null){
			nm.cancel(NOTIFY_ID);
			nm = null;
		}
		if(_listener != null)
			_listener.OnPlayStateChanged(false);
		// The service stops its own class, so onDestroy follows, and there the listener also gets
		// OnAudioFinished.
		this.stopService(new Intent(getApplicationContext(), AudioService.class));
	}
	
	public static Intent getPauseIntent(Context context){
		Intent intent = new Intent(context, AudioService.class);
		intent.putExtra(PAUSE, true);
		return intent;
	}
	
	public static Intent getStopIntent(Context context){
		Intent intent = new Intent(context, AudioService.class);
		intent.putExtra(STOP, true);
		return intent;
	}
	
	/**
	 * Built for cases where a paused session should be ended but a playing one left alone.
	 */
	public static Intent getStopIfPausedIntent(Context context){
		Intent intent = new Intent(context, AudioService.class);
		intent.putExtra(STOP, true);
		intent.putExtra(PAUSE, true);
		return intent;
	}
	
	/**
	 * Needs player, currentMeditation and nm to be set, so it is only called while audio is
	 * loaded. The request codes 0, 1 and 2 keep the three PendingIntents apart, so
	 * FLAG_UPDATE_CURRENT does not overwrite one with another.
	 */
	private void updateNotification(){
		Intent audioIntent = new Intent(this, AudioActivity.class);
		audioIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		audioIntent.putExtra(Meditation.TAG, currentMeditation);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, audioIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		PendingIntent pPendingIntent = PendingIntent.getService(this, 1, getPauseIntent(getApplicationContext()), PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent sPendingIntent = PendingIntent.getService(this, 2, getStopIntent(getApplicationContext()), PendingIntent.FLAG_UPDATE_CURRENT);
		
		// The first action's icon and label follow the player's current state. Dismissing the
		// notification sends the stop intent.
		NotificationCompat.Builder mBuilder =
			new NotificationCompat.Builder(getApplicationContext())
				.setSmallIcon(R.drawable.icon_notification)
				.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
				.setContentTitle(currentMeditation.getTitle())
				.setContentInfo(currentMeditation.getPoem())
				.addAction(player.isPlaying() ? R.drawable.ic_action_pause : R.drawable.ic_action_play, player.isPlaying() ? "Pause" : "Play", pPendingIntent)
				.addAction(R.drawable.ic_action_stop, "Stop", sPendingIntent)
				.setOngoing(true)
				.setDeleteIntent(sPendingIntent)
				.setContentIntent(pendingIntent);
		Notification n = mBuilder.build();
		nm.notify(NOTIFY_ID, n);
	}
	
	/**
	 * Releases the player, clears the notification and reports the finish to any listener.
	 */
	@Override
	public void onDestroy() {
		if(player != null){
			player.stop();
			player.release();
		}
		if(nm != null)
			nm.cancel(NOTIFY_ID);
		if(_listener != null){
			_listener.OnAudioFinished();
			_listener.OnPlayStateChanged(false);
		}
	}
}
