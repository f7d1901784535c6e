/*
 * Posts history JSON strings to the "accounts/history" API endpoint, one request at a time.
 * Submissions that arrive while a request is in flight wait in submitQueue. A failed entry goes
 * back to the end of the queue, and failedInARow counts consecutive failures, so retries pause
 * once every queued entry has just failed. The service stops itself when the queue is empty after
 * a response.
 */
package au.org.braverel.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import au.org.braverel.model.APIEntities.Empty;
import au.org.braverel.model.History;
import au.org.braverel.tools.APIConnector;

import java.util.ArrayList;
import java.util.List;

public class SubmitHistoryService extends Service {
	private final IBinder _binder = new LocalBinder();
	List<String> submitQueue;
	/**
	 * Non-null exactly while a request is in flight. It serves as the busy flag for submitHistory.
	 */
	APIConnector<Empty> submitResponses;
	int failedInARow;
	
	public class LocalBinder extends Binder {
		public SubmitHistoryService getService() {
			return SubmitHistoryService.this;
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return _binder;
	}
	
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		if (intent != null && intent.hasExtra(History.TAG)){
			String history = intent.getStringExtra(History.TAG);
    		if(history != null){
    			submitHistory(history);
    		}
		}
		return Service.START_STICKY;
	}
	
	private void submitHistory(final String history){
		if(submitQueue == null)
			submitQueue = new ArrayList<String>();
		if(submitResponses != null) {
			submitQueue.add(history);
		} else {
			submitResponses = new APIConnector<Empty>("accounts/history", APIConnector.HTTP_POST, null);
			submitResponses.setJsonData(history);
			submitResponses.executeForResultAsync(new APIConnector.ConnectorResultListener<Empty>() {
				@Override
				public void OnPostExecute(Empty result, String error) {
					if(error != null) {
						submitQueue.add(history);
						failedInARow++;
					} else
						failedInARow = 0;
					submitResponses = null;
					// Once every entry left has failed in turn, they wait for the next submission.
					if(submitQueue.size() > failedInARow){
						String history = submitQueue.get(0);
						submitQueue.remove(history);
						submitHistory(history);
					} else if(submitQueue.size() == 0) {
						stopSelf();
					}
				}
			});
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	public static void SubmitHistory(Context ctx, String history){
		Intent intent = new Intent(ctx, SubmitHistoryService.class);
		intent.putExtra(History.TAG, history);
		ctx.startService(intent);
	}
}
