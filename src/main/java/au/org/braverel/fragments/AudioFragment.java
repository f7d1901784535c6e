/*
 * Plays one meditation's audio and shows its progress, waiting for a download to finish first if
 * one is running. The fragment binds AudioService and DownloadService on resume and unbinds them
 * on pause. Once both are bound, it starts playback and runs a 100 ms polling loop on the
 * main-thread handler, which draws the progress ring and marks the meditation complete above 0.8
 * progress. A finished download starts playback in the same way. Closing either opens the question
 * screen or records minutes and submits a history entry, but only for a completed session.
 */
package au.org.braverel.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import au.org.braverel.App;
import au.org.braverel.R;
import au.org.braverel.activities.QuestionActivity;
import au.org.braverel.controllers.CircleProgressBarView;
import au.org.braverel.model.History;
import au.org.braverel.model.Meditation;
import au.org.braverel.model.Response;
import au.org.braverel.model.Stage;
import au.org.braverel.services.AudioService;
import au.org.braverel.services.DownloadService;
import au.org.braverel.services.SubmitHistoryService;
import au.org.braverel.tools.FontManager;
import au.org.braverel.tools.UserPreferences;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.gson.Gson;

import java.util.ArrayList;

public class AudioFragment extends Fragment implements View.OnClickListener, AudioService.AudioListener, DownloadService.DownloadListener {
	
    public static String TAG = AudioFragment.class.getSimpleName();
    
	/**
	 * getInstance sets these three fields directly. When meditation is still null at onCreateView,
	 * a placeholder meditation is built so that the views have a title to show.
	 */
	Stage stage;
	Meditation meditation;
	ArrayList<Response> responses;
	
	ImageButton playButton;
	ImageButton closeButton;
	TextView timeText;
	private CircleProgressBarView circleProgressBar;
	
	/**
	 * Both connections call checkAudioForPlaying, which does nothing until both flags are true, so
	 * playback starts from whichever service connects second.
	 */
	private ServiceConnection _audioConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
        	audioService = ((AudioService.LocalBinder) service).getService();
        	audioService.setMusicListener(AudioFragment.this);
            audioBound = true;
            checkAudioForPlaying();
        }

        public void onServiceDisconnected(ComponentName className) {
        	audioService = null;
        	audioBound = false;
        }
    };
	private ServiceConnection _downloadConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
        	downloadService = ((DownloadService.LocalBinder) service).getService();
        	downloadService.setDownloadListener(AudioFragment.this);
            downloadBound = true;
            checkAudioForPlaying();
        }

        public void onServiceDisconnected(ComponentName className) {
        	downloadService = null;
        	downloadBound = false;
        }
    };
	
	private Handler mHandler = new Handler();
	private boolean audioBound = false;
	private boolean downloadBound = false;
	
	private AudioService audioService;
	private DownloadService downloadService;
	
	/**
	 * loading stays true until the first tick with positive progress swaps "Loading..." for the
	 * duration. didComplete stops the analytics event from being sent twice and stops
	 * checkAudioForPlaying from replaying a finished meditation.
	 */
	boolean loading = true;
	boolean didComplete = false;
	
	public static AudioFragment getInstance(Stage stage, Meditation meditation, ArrayList<Response> responses) {
		AudioFragment instance = new AudioFragment();
		instance.meditation = meditation;
		instance.responses = responses;
		instance.stage = stage;
		return instance;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
		super.onCreateView(inflater, container, saveInstanceState);
		
		if (meditation == null) {
			meditation = new Meditation();
			meditation.setTitle("C2C");
			meditation.setPoem("Tetra");
		}
		
		View layout = inflater.inflate(R.layout.fragment_audio, container, false);
		initialiseViews(layout, inflater, container);
        FontManager.overrideFonts(layout);
        return layout;
	}

	private void initialiseViews(View layout, LayoutInflater inflater, ViewGroup container) {
		circleProgressBar = (CircleProgressBarView)layout.findViewById(R.id.circle_progress_bar);
		
		playButton = (ImageButton)layout.findViewById(R.id.play_button);
		closeButton = (ImageButton)layout.findViewById(R.id.close_button);
		
		playButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		
		TextView titleText = (TextView)layout.findViewById(R.id.title_text);
		timeText = (TextView)layout.findViewById(R.id.time_text);
		
		titleText.setText(meditation.getTitle());
		timeText.setText("Loading...");
		
		View audioLayout = layout.findViewById(R.id.audio_layout);
		// A null stage, or a stage id above 3, gets baby_color. For example, stage 4 gives
		// baby_color and stage 3 gives pre_baby_color.
		if (stage == null || stage.getStageId() > 3) audioLayout.setBackgroundResource(R.color.baby_color);
		else audioLayout.setBackgroundResource(R.color.pre_baby_color);
    }
	
	@Override
	public void onResume() {
        super.onResume();
        
        // Binding on every resume pairs with the unbinding in onPause, so each cycle holds one
        // binding per service.
        getActivity().bindService(new Intent(getActivity(), AudioService.class), _audioConnection, 
				Context.BIND_AUTO_CREATE);
        
        getActivity().bindService(new Intent(getActivity(), DownloadService.class), _downloadConnection, 
				Context.BIND_AUTO_CREATE);
    }
	
	@Override
    public void onPause() {
        super.onPause();
        
        if (audioBound) {
        	// The listener is cleared before unbinding so the service stops calling back into a
        	// paused fragment.
        	audioService.setMusicListener(null);
        	getActivity().unbindService(_audioConnection);
        	audioBound = false;
        }
        
        if (downloadBound) {
        	downloadService.setDownloadListener(null);
        	getActivity().unbindService(_downloadConnection);
        	downloadBound = false;
        }
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The stop intent ends playback when the fragment goes away, and removing the callback
		// ends the polling loop.
		getActivity().startService(AudioService.getStopIntent(getActivity()));
		mHandler.removeCallbacks(checkProgress);
	}
	
	private void checkAudioForPlaying() {
		if (downloadBound && audioBound) {
			// While the meditation is still downloading, playback waits for onDownloadComplete
			// instead.
			if (!downloadService.isDownloading(meditation.getMeditationId()) && !didComplete) {
				AudioService.Play(getActivity(), meditation);
				// One polling loop at a time, also when the services are bound again on resume.
				mHandler.removeCallbacks(checkProgress);
				mHandler.post(checkProgress);
			}
		}
	}

	/**
	 * AudioService calls this through the listener when the audio ends, and it closes the screen
	 * without the close-button bookkeeping.
	 */
	public void OnAudioFinished() {
		getActivity().finish();
	}
	
	Runnable checkProgress = new Runnable() {
		@Override
		public void run() {
			// The loop reposts itself only while a service reference is held, so it stops at the
			// first tick after onServiceDisconnected clears it.
			if (audioService != null) {
				float progress = audioService.getProgress();
				
				// Zero progress means audio has not started yet. The UI is left unchanged, but
				// polling continues.
				if (progress > 0) {
					Log.v(TAG, "progress = " + progress);
					// Progress above 0.8 counts as a completed meditation, and is sent once.
					if (progress > 0.8f && !didComplete) {
						EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
						easyTracker.send(MapBuilder
								  .createEvent("event",     // Event category (required)
								               "complete_event",  // Event action (required)
								               "meditation_complete",   // Event label
								               null)            // Event value
								  .build());
						Log.v(TAG, "did complete");
						didComplete = true;
					}
					
					if (loading) {
						timeText.setText(meditation.getDurationAsString());
						loading = false;
					}
					
					// Positive progress means the file is already playing locally, so the download
					// ring is drawn full.
					circleProgressBar.setDownloadProgress(1);
					circleProgressBar.setPlayerProgress(progress);
				}
				
				// A 100 ms delay gives about ten updates per second.
				mHandler.postDelayed(this, 100);
			}
		}
	};

	public void OnPlayStateChanged(boolean isPlaying) {
		if (isPlaying) {
			playButton.setImageResource(R.drawable.pause);
		} else {
			playButton.setImageResource(R.drawable.play);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == playButton) {
			// The pause intent toggles playback in the service, and the icon changes later through
			// OnPlayStateChanged.
			getActivity().startService(AudioService.getPauseIntent(getActivity()));
		} else if (v == closeButton) {
			// A session counts as complete if progress is at least 0.8 now or reached it earlier.
			// For example, 0.85 counts, while 0.5 with no earlier completion only closes the
			// screen.
			if ((audioService != null && audioService.getProgress() >= 0.8f) || didComplete) {
				if (responses != null) {
					QuestionActivity.Launch(getActivity(), stage, meditation, responses);
				} else {
					App app = (App)getActivity().getApplication();
					app.addMinutes(meditation.getDurationInMinutes());
					app.incrementCount();
					
					// Stage id 0 is sent when there is no stage.
					int stageId = 0;
					if (stage != null) stageId = stage.getStageId();
					
					// User lookup, serialisation and submission share one catch, so any failure is
					// only printed and the screen still finishes.
					try {
						History history = new History(stageId, meditation.getMeditationId(), 
								UserPreferences.getInstance().getCurrentUser(getActivity()).getMinderID(), responses);
						Gson gson = new Gson();
						String jsonData = gson.toJson(history);
						SubmitHistoryService.SubmitHistory(getActivity(), jsonData);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			getActivity().finish();
		}
	}
	
	/**
	 * Events for other meditations are ignored.
	 */
	public void onDownloadProgress(int meditationId, float progress) {
		if (meditationId == meditation.getMeditationId()) {
			circleProgressBar.setDownloadProgress(progress);
			timeText.setText("Downloading...");
		}
	}
	
	/**
	 * This starts playback and restarts the single polling loop, the same as checkAudioForPlaying.
	 */
	public void onDownloadComplete(int meditationId) {
		if (meditationId == meditation.getMeditationId()) {
			circleProgressBar.setDownloadProgress(1);
			timeText.setText(meditation.getDurationAsString());
			AudioService.Play(getActivity(), meditation);
			mHandler.removeCallbacks(checkProgress);
			mHandler.post(checkProgress);
		}
	}
}
