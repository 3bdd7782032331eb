/*
 * Robolectric tests for what follows ACTION_BOOT_COMPLETED. With an active alarm saved, the boot
 * broadcast is expected to schedule exactly one system alarm, store its ID under
 * ALARM_ID_AFTER_REBOOT and record the boot date as JSON. When that alarm fires, it should start
 * MainUnityPlayerActivity with the alarm ID. With only inactive alarms saved, the alarm scheduled
 * earlier is cancelled even though no game activity exists.
 */
package com.welrovo.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import jp.live2d.myclo.AppUnderTest;
import jp.live2d.myclo.MainUnityPlayerActivity;

@RunWith(RobolectricTestRunner.class)
public class BootCompletedReceiverTest {

    @Test
    public void bootRegistersSavedAlarmAndStoresBootDate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This test does not launch the app, so the save path is pointed at this application
        // directly.
        AlarmSaveData.SetAlarmSaveDataPath(AlarmSaveData.CreateAlarmSaveDataPath(app));
        AlarmInstance alarm = new AlarmInstance(0, 0, 0, true);
        alarm.ID = 3;
        // Placing the alarm one hour ahead keeps it in the future while the test runs.
        alarm.clock = AlarmInstanceClock.Now().AddHours(1);
        AlarmSaveData.SaveToStorage(alarm);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper lets the receiver run before the alarm manager is inspected.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm scheduled = alarms.peekNextScheduledAlarm();
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(3, app.getSharedPreferences(AlarmSaveData.PREFERENCES, Context.MODE_PRIVATE)
                .getInt(AlarmSaveData.ALARM_ID_AFTER_REBOOT, -1));
        Calendar now = Calendar.getInstance();
        AlarmDataJSON boot = AlarmDataJSON.FromJSON(BootCompletedReceiver.GetLastBootDateJSON());
        assertEquals(now.get(Calendar.YEAR), boot.year);
        // The stored month is compared with Calendar.MONTH, so it is expected to be zero-based
        // like Calendar's.
        assertEquals(now.get(Calendar.MONTH), boot.month);
        assertEquals(now.get(Calendar.DATE), boot.day);

        // Sending the scheduled PendingIntent fires the alarm as the system would. The receiver is
        // then expected to start the activity carrying ID 3.
        scheduled.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainUnityPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(3, started.getIntExtra(MyAlarmManager.INTENT_ALARM_ID, -1));
    }

    @Test
    public void bootWithOnlyInactiveAlarmsCancelsThemWithoutTheGame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppUnderTest.launch();
        // A system alarm for ID 4 is scheduled first, so the boot can be seen cancelling it once
        // the saved copy is inactive.
        MyAlarmManager.SetAlarm(4, 600);
        AlarmInstance alarm = new AlarmInstance(0, 0, 0, false);
        alarm.ID = 4;
        AlarmSaveData.SaveToStorage(alarm);
        // No game activity runs after a reboot.
        UnityPlayer.currentActivity = null;

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
    }
}
