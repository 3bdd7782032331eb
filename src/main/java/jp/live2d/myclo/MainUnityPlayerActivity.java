package jp.live2d.myclo;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;
import com.welrovo.Utility.PlayerPrefs;
import com.welrovo.alarm.AlarmSaveData;

/**
 * The app's launcher activity. The plug-in classes reach the running activity through
 * getActivity().
 */
public class MainUnityPlayerActivity extends UnityPlayerActivity {

    // Set by AlarmReceiver; -1 means no alarm is waiting.
    public static int incomingAlarmID = -1;

    private static Activity activity;

    public static Activity getActivity() {
        return activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        PlayerPrefs.SetSharedPreferences(getSharedPreferences(AlarmSaveData.PREFERENCES, MODE_PRIVATE));
    }
}
