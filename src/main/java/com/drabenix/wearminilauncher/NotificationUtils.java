/*
 * Posts and removes the single crash notification under the fixed id CRASH_NOTIFICATION, so a
 * second post replaces the first. Tapping it or its send action opens MainActivity with
 * "crash_extra" set, and the never-show action opens WSettingsActivity with "crash_opt_out" set.
 */
package com.drabenix.wearminilauncher;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.drabenix.wearminilauncher.ui.activity.WSettingsActivity;

public class NotificationUtils {
	
	private static final int CRASH_NOTIFICATION = 1;
	
	public static void showCrashNotification(Context context) {
		Intent intent = new Intent();
		intent.putExtra("crash_extra", true);
		intent.setComponent(new ComponentName(context, MainActivity.class));
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
		.setSmallIcon(R.drawable.ic_warning)
		.setContentTitle(context.getString(R.string.crash_title))
		.setContentText(context.getString(R.string.crash_text))
		.setContentIntent(pi);

		Intent intentOptOut = new Intent();
		intentOptOut.putExtra("crash_opt_out", true);
		intentOptOut.setComponent(new ComponentName(context, WSettingsActivity.class));
		// Both PendingIntents use request code 0 but name different components, so they stay
		// separate; FLAG_UPDATE_CURRENT writes this call's extras into any existing match.
		PendingIntent piOptOut = PendingIntent.getActivity(context, 0, intentOptOut, PendingIntent.FLAG_UPDATE_CURRENT);

		builder.addAction(R.drawable.ic_send,  context.getString(R.string.send), pi);
		builder.addAction(R.drawable.ic_clear,  context.getString(R.string.never_show), piOptOut);
		Notification notification = builder.build();
		NotificationManager mNotificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(CRASH_NOTIFICATION, notification);
	}
	
	/**
	 * Cancels under the same id that showCrashNotification posts with.
	 */
	public static void removeCrashNotification(Context context) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(CRASH_NOTIFICATION);
	}

}
