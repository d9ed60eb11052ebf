/*
 * Starts MainActivity once on a device set up from system properties (qualifiers, androidId, cert,
 * offline), then replays the plug-in calls listed in calls and prints each result. Afterwards it
 * fires every scheduled alarm and prints the notifications posted, along with whether the task
 * moved back, finished or was killed.
 */
package com.v2r.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

// The start example: plays the device and the Unity engine for MainActivity (see README).
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
	@Test
	public void run() throws Exception
	{
		RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers", "en-rUS"));
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, System.getProperty("androidId", "0123456789abcdef"));
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature(System.getProperty("cert", "308201a2")) };
		if (Boolean.getBoolean("offline"))
			shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

		// Sending logs to standard output puts UnitySendMessage and KeyHash lines next to the call
		// results.
		ShadowLog.stream = System.out;
		Robolectric.buildActivity(MainActivity.class).setup();
		Activity activity = UnityPlayer.currentActivity;
		// Calls are separated by semicolons, and each one is either name or name:arg. For example,
		// Alarm:;GetLanguage:EN invokes Alarm("") and then GetLanguage("EN"). An empty property
		// yields one empty entry, which is skipped.
		for (String call : System.getProperty("calls", "").split(";"))
		{
			if (call.isEmpty())
				continue;
			// The limit of 2 keeps any further colons inside the argument.
			String[] p = call.split(":", 2);
			// getMethod only finds public methods. An unknown name or an unsupported arity throws
			// and ends the run.
			Object result = p.length == 1
					? activity.getClass().getMethod(p[0]).invoke(activity)
					: activity.getClass().getMethod(p[0], String.class).invoke(activity, p[1]);
			System.out.println(call + " -> " + result);
		}

		// The day passing
		ShadowAlarmManager am = shadowOf(app.getSystemService(AlarmManager.class));
		for (ShadowAlarmManager.ScheduledAlarm alarm : am.getScheduledAlarms())
		{
			System.out.println("alarm at " + new Date(alarm.getTriggerAtMs()));
			am.fireAlarm(alarm);
		}
		// The fired alarms are only delivered to BroadcastD once the main looper runs.
		ShadowLooper.idleMainLooper();
		for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications())
			System.out.println("notification: icon 0x" + Integer.toHexString(n.getSmallIcon().getResId())
					+ ", title " + n.extras.getCharSequence(Notification.EXTRA_TITLE));
		System.out.println("moved to back: " + shadowOf(activity).isTaskMovedToBack()
				+ ", finishing: " + activity.isFinishing() + ", killed: " + ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
