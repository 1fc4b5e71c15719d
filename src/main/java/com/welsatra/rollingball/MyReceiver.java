/*
 * Turns a fired reminder alarm into a visible notification. The title, message, id and target
 * activity class all come from the alarm intent's extras, so this receiver keeps no state between
 * deliveries.
 */
package com.welsatra.rollingball;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

/**
 * Receives the reminder alarms that RollingBallActivity.SetNotification schedules and posts each
 * as a notification under its id; tapping it opens the activity named by unityClass.
 */
public class MyReceiver extends BroadcastReceiver {

	private static final String CHANNEL_ID = "reminders";

	@Override
	public void onReceive(Context context, Intent intent) {
		String title = intent.getStringExtra("title");
		String message = intent.getStringExtra("message");
		// A missing id falls back to 0. The id keys the posted notification, so a later reminder
		// with the same id replaces the earlier one. It is also the PendingIntent request code, so
		// each id gets its own tap intent.
		int id = intent.getIntExtra("id", 0);
		Log.i("RollingBall", "notification " + id + ": " + title + " - " + message);

		// PendingIntent.getActivity starts the activity outside any existing activity, so
		// FLAG_ACTIVITY_NEW_TASK is required on this intent.
		Intent open = new Intent().setClassName(context, intent.getStringExtra("unityClass"))
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(context);
		// Notification channels exist only from Android 8. Creating the same channel again on each
		// delivery does nothing once it exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Reminders",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId(CHANNEL_ID);
		}
		// setAutoCancel removes the notification when it is tapped. FLAG_UPDATE_CURRENT puts this
		// delivery's extras into a pending intent that already exists for the id.
		builder.setSmallIcon(R.drawable.app_icon).setContentTitle(title)
				.setContentText(message).setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, id, open,
						PendingIntent.FLAG_UPDATE_CURRENT));
		nm.notify(id, builder.build());
	}
}
