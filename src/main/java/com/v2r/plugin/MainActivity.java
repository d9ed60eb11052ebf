/*
 * Native plugin activity for a Unity game, whose public methods the Unity side calls and which
 * answers through UnitySendMessage to the "Native_Brige" object's PluginLog handler. Alarm and
 * releaseAlarm share one broadcast PendingIntent aimed at BroadcastD, so scheduling always cancels
 * the previous alarm first. The locale helpers read the application configuration through
 * UnityPlayer.currentActivity. getDeviceUuid caches a device identifier in a static field and in a
 * private preferences file, so later calls return the same value.
 */
package com.v2r.plugin;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

public class MainActivity extends UnityPlayerActivity {
    protected static final String PREFS_FILE = "device_id.xml";
    protected static final String PREFS_DEVICE_ID = "device_id";
    /**
     * Process-wide cache filled by getDeviceUuid; volatile so a value written on one thread is
     * visible to others.
     */
    protected static volatile String uuid = null;
    //mainActivity는 UnityPlayer상속 UnityPlayerActivity
    @Override
    protected void onCreate(Bundle bd) {
        super.onCreate(bd);
        Log.d("onCreat Flags" , ":" +  getWindow().getAttributes().flags);
    }

	// Marks the game as played and sends a message to Unity3D
    public void GamePlayChk(String msg)
    {
        // Sets BroadcastD's static flag before notifying Unity.
        BroadcastD.Game_Play = true;
        UnityPlayer.UnitySendMessage("Native_Brige", "PluginLog", msg);
    }

	@SuppressLint("NewApi")
	public void Alarm(String msg)
	{
		// Clears any earlier alarm, so only one is pending; this also sends an empty PluginLog
		// message.
		releaseAlarm("");

		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);

		Intent i = new Intent(this, BroadcastD.class);
		// Same intent and request code 0 as releaseAlarm, so both resolve to the same
		// PendingIntent.
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, i, 0);

		Calendar cal = Calendar.getInstance();
		// Keeps the current minute but zeroes seconds (milliseconds stay), e.g. 14:37:52 becomes
		// 14:37:00.
		cal.set(cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH),
				cal.get(Calendar.DATE),
				cal.get(Calendar.HOUR_OF_DAY),
				cal.get(Calendar.MINUTE),
				0);
		// Fires one day after that minute and wakes the device, e.g. 14:37 tomorrow.
		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis() + AlarmManager.INTERVAL_DAY, sender);

		UnityPlayer.UnitySendMessage("Native_Brige", "PluginLog", msg);

	}

	public void releaseAlarm(String msg)
	{
		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		Intent i = new Intent(this, BroadcastD.class);
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, i, 0);

		am.cancel(sender);
		// Cancels the token as well as the alarm, so the next getBroadcast builds a fresh one.
		sender.cancel();

		UnityPlayer.UnitySendMessage("Native_Brige", "PluginLog", msg);
	}

	public String GetLanguage(String msg)
	{
		// Keeps the part before the first '-' or '_', e.g. "en-US" gives "en".
		return new Locale(msg.split("[-_]")[0]).getLanguage();
	}

	public String GetLanguage()
	{
		Locale localDefault = UnityPlayer.currentActivity.getApplicationContext().getResources().getConfiguration().locale;

		String lang = localDefault.getLanguage();
		
		// Only Chinese carries the country, e.g. "zh_TW", to tell script variants apart; others
		// return just the code, e.g. "ko".
		if (lang.equals("zh"))
			return  lang + "_" + localDefault.getCountry();
		else
			return lang;
	}

    public String GetCountry_ISO_3166_1_alpha_3()
    {
        Locale localDefault = UnityPlayer.currentActivity.getApplicationContext().getResources().getConfiguration().locale;

        // Three-letter country code, e.g. "KR" gives "KOR".
        return localDefault.getISO3Country();

    }

	public String getDeviceUuid() 
	{
		// Lookup order: stored preference, then ANDROID_ID, then the telephony device id, then a
		// random UUID.
		if (uuid == null) //static variable init first 
		{
			Context context = UnityPlayer.currentActivity.getApplicationContext();

			final SharedPreferences prefs = context.getSharedPreferences(
					PREFS_FILE,
					Context.MODE_PRIVATE);

			final String id = prefs.getString(PREFS_DEVICE_ID, null);
			Log.d("getDeviceUuid","\ufffd\ufffd\uc623\ufffd\ufffd\ufffd\ubdbe\uceee\ufffd\ub301\ub4aauuid : " + id);

			if (id != null) 
				uuid = id;
			else 
			{
				final String androidId = Settings.Secure.getString(
						context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
				Log.d("getDeviceUuid","\ufffd\ub348\ubc76\u6fe1\uc496\uc520\ufffd\ufffdid : " + androidId);
				if(androidId != null && !"9774d56d682e549c".equals(androidId))	// Except the known shared invalid Android ID
					uuid = androidId;
				else 
				{
					final String deviceId = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
					Log.d("getDeviceUuid","\ufffd\ubdbe\uceee\ufffd\ub301\ub4aa id : " + deviceId);
					uuid = deviceId != null ? deviceId : UUID.randomUUID().toString();
				}

				// Only a newly derived id is written, synchronously, so later launches take the
				// stored branch.
				prefs.edit().putString(PREFS_DEVICE_ID, uuid).commit();

			}
		}
		return uuid;

	}

	public void Application_MoveTaskToBack()
	{
		moveTaskToBack(true);
	}
	
	

	public void Application_Finish()
	{
		finish();
	}

	public void Application_KillProcess()
	{
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public void Application_Quit()
	{
		moveTaskToBack(true);
		finish();
		// Backgrounds the task, finishes the activity, then ends the process.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) UnityPlayer.currentActivity.getSystemService(
				CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

		// No active network yields null, reported as offline.
		return activeNetwork != null && activeNetwork.isConnected();
	}

	public void HashKey()
	{

		// Print out the key hash
		try {
			PackageInfo info = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(
					UnityPlayer.currentActivity.getPackageName(), 
					PackageManager.GET_SIGNATURES);
			// Logs one Base64 SHA digest per signing certificate.
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} 
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} 
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}



	

}
