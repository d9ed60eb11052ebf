/*
 * Posts a reminder notification each time this broadcast arrives, unless Game_Play is set. The
 * notification carries the app label as its title, opens MainActivity when tapped and dismisses
 * itself on tap.
 */
package com.v2r.plugin;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvirex.candyforest.resources.R;

// The next-day reminder that MainActivity.Alarm schedules
public class BroadcastD extends BroadcastReceiver {
	// Set by MainActivity.GamePlayChk: no reminder while the game is being played
	public static boolean Game_Play = false;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (Game_Play)
			return;

		PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.push_96)
				.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
				.setAutoCancel(true)
				.setContentIntent(pi)
				.build();

		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id is always 0, so a later reminder replaces one still showing instead of adding a
		// second.
		nm.notify(0, notification);
	}
}
