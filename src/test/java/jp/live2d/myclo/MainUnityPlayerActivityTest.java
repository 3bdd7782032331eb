/*
 * Robolectric tests that drive MainUnityPlayerActivity through a launch, a fired alarm and volume
 * key presses. They check the activity's static handles, the messages sent to the game and the
 * saved alarm state. Each test starts from the activity launched in the @Before method and uses
 * the application's system services, whose alarms and volumes the tests set themselves.
 */
package jp.live2d.myclo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayer;
import com.welrovo.Utility.PlayerPrefs;
import com.welrovo.Utility.VolumeManager;
import com.welrovo.alarm.AlarmInstance;
import com.welrovo.alarm.AlarmInstanceClock;
import com.welrovo.alarm.AlarmSaveData;
import com.welrovo.alarm.MyAlarmManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainUnityPlayerActivityTest {

    private Application app;
    private ActivityController<MainUnityPlayerActivity> controller;

    @Before
    public void launch() {
        app = RuntimeEnvironment.getApplication();
        // The controller is kept so tests can drive the activity's lifecycle, as the alarm test
        // does with pause, newIntent and resume.
        controller = AppUnderTest.launch();
    }

    @Test
    public void launcherStartsActivityAndHandsOnPreferences() {
        MainUnityPlayerActivity activity = controller.get();

        // Both static references are expected to be the very instance the controller created.
        assertSame(activity, MainUnityPlayerActivity.getActivity());
        assertSame(activity, UnityPlayer.currentActivity);
        PlayerPrefs.SetString("launch", "ok");
        assertEquals("ok", PlayerPrefs.GetString("launch", null));
    }

    @Test
    public void firedAlarmReachesGameAndDeactivatesOneShot() throws Exception {
        AlarmInstance alarm = new AlarmInstance(0, 0, 0, true);
        alarm.ID = 2;
        // Scheduling one minute ahead gives the alarm manager a future alarm, so
        // peekNextScheduledAlarm finds it below.
        alarm.clock = AlarmInstanceClock.Now().AddMinutes(1);
        AlarmSaveData.SaveToStorage(alarm);
        MyAlarmManager.RegisterAlarm();

        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Sending the scheduled PendingIntent by hand makes the alarm fire now, and idling the
        // main looper runs the queued work so the started activity can be read.
        shadowOf(alarmManager).peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainUnityPlayerActivity.class.getName(), started.getComponent().getClassName());
        // The started intent goes to the existing activity as a new intent, between pause and
        // resume.
        controller.pause().newIntent(started).resume();

        // UnitySendMessage writes "object.method: message", so this expects object AlarmReceiver,
        // method OnAlarmReceive and the alarm ID 2 as text.
        assertTrue(AppUnderTest.unityMessages().contains("AlarmReceiver.OnAlarmReceive: 2"));
        assertFalse(AlarmSaveData.LoadFromStorage(2).isActive);
        // The incoming alarm ID is expected to be cleared to -1 once the alarm is handled.
        assertEquals(-1, MainUnityPlayerActivity.incomingAlarmID);
    }

    @Test
    public void volumeKeysAdjustTheStreamThatTheFlagChooses() {
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        KeyEvent volumeUp = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);

        // Both streams are reset before each half so the expected level is known: with the flag
        // on, one volume-up takes the alarm stream from 3 to 4.
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, 3, 0);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 8, 0);
        VolumeManager.SetPhysicalVolumeButtonToAlarmStream(true);
        // A true return means the activity consumed the key.
        assertTrue(controller.get().dispatchKeyEvent(volumeUp));
        assertEquals(4, audioManager.getStreamVolume(AudioManager.STREAM_ALARM));

        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, 3, 0);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 8, 0);
        VolumeManager.SetPhysicalVolumeButtonToAlarmStream(false);
        assertTrue(controller.get().dispatchKeyEvent(volumeUp));
        // With the flag off, the same key press takes the music stream from 8 to 9 instead.
        assertEquals(9, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
