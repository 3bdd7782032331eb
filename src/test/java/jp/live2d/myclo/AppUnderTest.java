package jp.live2d.myclo;

import static org.junit.Assert.assertEquals;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;
import com.welrovo.alarm.AlarmSaveData;
import com.welrovo.alarm.MyAlarmManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Starts the app as Android's launcher does, and reads what the game was sent. */
public final class AppUnderTest {

    public static ActivityController<MainUnityPlayerActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest; the assertion checks its launcher is the main
        // activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainUnityPlayerActivity.class.getName(), launch.getComponent().getClassName());
        // Static caches outlive a test's application: point them at this one.
        AlarmSaveData.SetAlarmSaveDataPath(AlarmSaveData.CreateAlarmSaveDataPath(app));
        // Alarms go through this application's manager, so tests can inspect them through its
        // shadow.
        MyAlarmManager.setAlarmManager((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // setup runs create, start and resume, so onCreate has given PlayerPrefs its file and set
        // the activity.
        return Robolectric.buildActivity(MainUnityPlayerActivity.class, launch).setup();
    }

    /** The game's messages, one a line, as "gameObject.method: message". */
    public static String unityMessages() {
        StringBuilder text = new StringBuilder();
        // Only messages logged under Unity's tag count; other log lines are skipped.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.LOG_TAG)) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }
}
