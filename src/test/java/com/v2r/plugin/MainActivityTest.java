/*
 * Runs MainActivity under Robolectric and checks each plug-in call by what it leaves behind:
 * messages logged under the UnitySendMessage tag, alarms held by the shadow AlarmManager,
 * notifications posted when an alarm fires, locale strings, device ids, quitting and connectivity.
 * start resets both static fields before every test, because statics outlive a single test and
 * would carry state from one test into the next.
 */
package com.v2r.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.talvirex.candyforest.resources.R;
import com.unity3d.player.UnityPlayer;

import java.util.UUID;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity activity;

	@Before
	public void start()
	{
		// deviceUuid also clears this between its cases, which shows that a value left here would
		// be returned instead of a fresh lookup.
		MainActivity.uuid = null;
		BroadcastD.Game_Play = false;
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void startAndGamePlayChk()
	{
		assertSame(activity, UnityPlayer.currentActivity);
		activity.GamePlayChk("played");
		assertTrue(BroadcastD.Game_Play);
		// GamePlayChk forwards its argument to the PluginLog method of Native_Brige, and
		// UnitySendMessage logs that message under its tag.
		assertEquals("Native_Brige.PluginLog: played", ShadowLog.getLogsForTag("UnitySendMessage").get(0).msg);
	}

	@Test
	public void alarmKeepsOneForTheSameMinuteTomorrow()
	{
		// Truncates to the start of the current minute, for example 10:15:42.500 becomes
		// 10:15:00.000.
		long minute = System.currentTimeMillis() / 60000 * 60000;
		activity.Alarm("");
		// The second call must replace the first alarm, not add a new one.
		activity.Alarm("");
		var alarms = alarms().getScheduledAlarms();
		assertEquals(1, alarms.size());
		assertEquals(AlarmManager.RTC_WAKEUP, alarms.get(0).getType());
		assertEquals(BroadcastD.class.getName(), shadowOf(alarms.get(0).operation).getSavedIntent().getComponent().getClassName());
		// Subtracting one day gives the moment the alarm was set for. It must lie between the
		// start of this minute and now, with zero seconds.
		long at = alarms.get(0).getTriggerAtMs() - AlarmManager.INTERVAL_DAY;
		assertTrue(at >= minute && at <= System.currentTimeMillis());
		assertEquals(0, at / 1000 % 60);
		activity.releaseAlarm("");
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void reminderOpensTheGameUnlessPlaying()
	{
		var posted = shadowOf(activity.getSystemService(NotificationManager.class));
		activity.Alarm("");
		fireAlarm();
		var n = posted.getAllNotifications().get(0);
		assertEquals(R.drawable.push_96, n.getSmallIcon().getResId());
		assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// The second half then sees only what the second firing posts.
		activity.getSystemService(NotificationManager.class).cancelAll();
		// Any argument, even an empty one, sets Game_Play, so the alarm that fires next posts
		// nothing.
		activity.GamePlayChk("");
		activity.Alarm("");
		fireAlarm();
		assertTrue(posted.getAllNotifications().isEmpty());
	}

	@Test
	public void languageAndCountry()
	{
		// With an argument, EN yields en. Without one, the value comes from the locale: zh_TW for
		// zh-rTW, but only ko for ko-rKR.
		assertEquals("en", activity.GetLanguage("EN"));
		RuntimeEnvironment.setQualifiers("zh-rTW");
		assertEquals("zh_TW", activity.GetLanguage());
		assertEquals("TWN", activity.GetCountry_ISO_3166_1_alpha_3());
		RuntimeEnvironment.setQualifiers("ko-rKR");
		assertEquals("ko", activity.GetLanguage());
		assertEquals("KOR", activity.GetCountry_ISO_3166_1_alpha_3());
	}

	@Test
	public void deviceUuid()
	{
		// Covers four lookups in turn. First, ANDROID_ID is returned and stored. Next, a stored
		// preference wins. Then, with prefs cleared and ANDROID_ID 9774d56d682e549c, the telephony
		// device id is returned. Finally, with neither available, a random UUID comes back.
		var prefs = activity.getSharedPreferences(MainActivity.PREFS_FILE, 0);
		String id = "5d3f1a9b0c7e2486";
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, id);
		assertEquals(id, activity.getDeviceUuid());
		assertEquals(id, prefs.getString(MainActivity.PREFS_DEVICE_ID, null));

		MainActivity.uuid = null;
		prefs.edit().putString(MainActivity.PREFS_DEVICE_ID, "stored").commit();
		assertEquals("stored", activity.getDeviceUuid());

		MainActivity.uuid = null;
		prefs.edit().clear().commit();
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		var phone = shadowOf(activity.getSystemService(TelephonyManager.class));
		phone.setDeviceId("356938035643809");
		assertEquals("356938035643809", activity.getDeviceUuid());

		MainActivity.uuid = null;
		prefs.edit().clear().commit();
		phone.setDeviceId(null);
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, null);
		String random = activity.getDeviceUuid();
		// Parsing and printing the value again must give the same string, which proves it is a
		// canonical UUID.
		assertEquals(random, UUID.fromString(random).toString());
	}

	@Test
	public void applicationQuit()
	{
		// Quitting must do all three things: move the task back, finish the activity and kill this
		// process.
		activity.Application_Quit();
		assertTrue(shadowOf(activity).isTaskMovedToBack());
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void isOnline()
	{
		assertTrue(activity.isOnline());
		// With no active network info, isOnline reports false.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertFalse(activity.isOnline());
	}

	@Test
	public void hashKeyLogsSha1OfEachCertificate()
	{
		// A single known certificate makes the logged digest predictable.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
				new Signature[] { new Signature("308201a2") };
		// The expected log message ends in a newline, so the message is compared whole.
		activity.HashKey();
		// worked out with Python's hashlib
		assertEquals("farDSgwrddoJrRJnub3yELvEwfk=\n", ShadowLog.getLogsForTag("KeyHash:").get(0).msg);
	}

	private ShadowAlarmManager alarms()
	{
		return shadowOf(activity.getSystemService(AlarmManager.class));
	}

	private void fireAlarm()
	{
		// Fires only the first scheduled alarm. Idling the main looper lets BroadcastD handle the
		// broadcast before notifications are read.
		alarms().fireAlarm(alarms().getScheduledAlarms().get(0));
		ShadowLooper.idleMainLooper();
	}
}
