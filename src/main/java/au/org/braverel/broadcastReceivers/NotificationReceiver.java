/*
 * Turns a fired reminder alarm into a notification: with the notifications preference off it
 * returns at once, otherwise it posts the intent's message under the app name, opening
 * MainActivity on tap.
 */
package au.org.braverel.broadcastReceivers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import au.org.braverel.R;
import au.org.braverel.activities.MainActivity;
import au.org.braverel.tools.UserPreferences;

/**
 * Receives a reminder alarm and posts its message as a notification that opens the app, while the
 * notifications setting is on.
 */
public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!UserPreferences.getInstance().getNotificationsUserPreferences(context))
			return;

		// The session number, 0 if absent, is both the pending intent's request code and the
		// notification id, so a second alarm for the same session replaces the earlier
		// notification rather than adding one.
		int sessionId = intent.getIntExtra("sessionKey", 0);
		PendingIntent contentIntent = PendingIntent.getActivity(context, sessionId,
				new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.icon_notification)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(intent.getStringExtra("messageKey"))
				.setContentIntent(contentIntent)
				.setAutoCancel(true);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(sessionId, builder.build());
	}
}
