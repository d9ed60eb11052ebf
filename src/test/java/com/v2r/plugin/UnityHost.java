package com.v2r.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

// The start example: does the Unity engine's part, and the device's, for MainActivity.
// mvn -q test -Dtest=UnityHost -Dcalls="GetLanguage;Alarm:bye" (see README for the other -D settings)
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
	@Test
	public void run() throws Exception
	{
		// The device
		RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers", "en-rUS"));
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, System.getProperty("androidId", "0123456789abcdef"));
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature(System.getProperty("cert", "308201a2")) };
		if (Boolean.getBoolean("offline"))
			shadowOf((ConnectivityManager)app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		// The engine starts MainActivity, then the game's scripts call it by name
		ShadowLog.stream = System.out;
		Robolectric.buildActivity(MainActivity.class).setup();
		Activity activity = UnityPlayer.currentActivity;
		for (String call : System.getProperty("calls", "").split(";"))
		{
			if (call.isEmpty())
				continue;
			String[] p = call.split(":", 2);
			Object result = p.length == 1
					? activity.getClass().getMethod(p[0]).invoke(activity)
					: activity.getClass().getMethod(p[0], String.class).invoke(activity, p[1]);
			System.out.println(call + " -> " + result);
		}

		// The day passing
		ShadowAlarmManager am = shadowOf((AlarmManager)app.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : am.getScheduledAlarms())
		{
			System.out.println("alarm at " + new Date(alarm.getTriggerAtMs()));
			am.fireAlarm(alarm);
		}
		ShadowLooper.idleMainLooper();
		for (Notification n : shadowOf((NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
			System.out.println("notification: icon 0x" + Integer.toHexString(n.getSmallIcon().getResId())
					+ ", title " + n.extras.getCharSequence(Notification.EXTRA_TITLE));
		System.out.println("moved to back: " + shadowOf(activity).isTaskMovedToBack()
				+ ", finishing: " + activity.isFinishing() + ", killed: " + ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
