// A plain stand-in for the Unity engine's UnityPlayer: only the members the plug-in calls.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.d("UnitySendMessage", gameObject + "." + methodName + ": " + message);
    }
}
