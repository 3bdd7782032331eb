/*
 * Launcher activity built on Unity's player activity. When created, it stores itself in a static
 * field that getActivity returns and points PlayerPrefs at the app's private alarm preferences. On
 * every resume it checks incomingAlarmID and, if an alarm is waiting, passes the ID to
 * AlarmShooter.FireAlarm before resetting the field. The volume keys are caught and routed to
 * VolumeManager.
 */
package jp.live2d.myclo;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayerActivity;
import com.welrovo.Utility.PlayerPrefs;
import com.welrovo.Utility.VolumeManager;
import com.welrovo.alarm.AlarmSaveData;
import com.welrovo.alarm.AlarmShooter;

import java.io.IOException;

/**
 * The app's launcher activity. The plug-in classes reach the running activity through
 * getActivity().
 */
public class MainUnityPlayerActivity extends UnityPlayerActivity {

    // Set by AlarmReceiver; -1 means no alarm is waiting.
    public static int incomingAlarmID = -1;

    /**
     * Holds the most recently created instance and stays null until onCreate runs. getActivity
     * returns whatever is stored here.
     */
    private static Activity activity;

    public static Activity getActivity() {
        return activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Runs after super.onCreate, so the context is usable. From then on PlayerPrefs reads and
        // writes the same private file named by AlarmSaveData.PREFERENCES.
        PlayerPrefs.SetSharedPreferences(getSharedPreferences(AlarmSaveData.PREFERENCES, MODE_PRIVATE));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (incomingAlarmID != -1) {
            try {
                AlarmShooter.FireAlarm(incomingAlarmID, this);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The reset runs even when FireAlarm throws, so a failing alarm is not fired again on
            // the next resume.
            incomingAlarmID = -1;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the default volume handling does not also run. Other
        // keys fall through to the Unity activity.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            VolumeManager.AdjustVolume(AudioManager.ADJUST_RAISE);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            VolumeManager.AdjustVolume(AudioManager.ADJUST_LOWER);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
