// Stand-in for the Unity engine's UnityPlayer, which is not rebuilt here. It holds the running
// activity and stands for delivery to the game: each message is written to the Android log.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static final String LOG_TAG = "Unity";

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Only logs; Unity delivers it.
        Log.i(LOG_TAG, gameObject + "." + method + ": " + message);
    }
}
