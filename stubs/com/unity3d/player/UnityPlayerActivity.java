// A plain stand-in for the Unity engine's UnityPlayerActivity: it makes itself UnityPlayer.currentActivity.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle bd) {
        super.onCreate(bd);
        UnityPlayer.currentActivity = this;
    }
}
