package com.welrovo.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import jp.live2d.myclo.AppUnderTest;

@RunWith(RobolectricTestRunner.class)
public class MyAlarmManagerTest {

    private ShadowAlarmManager alarms;

    @Before
    public void launch() {
        AppUnderTest.launch();
        alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    private static void save(int id, int minutesAhead, boolean active) throws Exception {
        AlarmInstance alarm = new AlarmInstance(0, 0, 0, active);
        alarm.ID = id;
        alarm.clock = AlarmInstanceClock.Now().AddMinutes(minutesAhead);
        AlarmSaveData.SaveToStorage(alarm);
    }

    private static void assertAbout(long expectedSeconds, long actualSeconds) {
        assertTrue(actualSeconds + " s, not " + expectedSeconds, Math.abs(expectedSeconds - actualSeconds) <= 2);
    }

    @Test
    public void registerSchedulesSoonestActiveAlarm() throws Exception {
        save(1, 120, true);
        save(2, 10, false);
        save(3, 30, true);

        MyAlarmManager.RegisterAlarm();

        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        assertEquals(3, shadowOf(next.operation).getSavedIntent().getIntExtra(MyAlarmManager.INTENT_ALARM_ID, -1));
        assertAbout(30 * 60, MyAlarmManager.GetNextAlarm());

        MyAlarmManager.CancelAlarm(3);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void registerWithNoActiveAlarmCancelsTheSavedOnes() throws Exception {
        MyAlarmManager.SetAlarm(1, 600);
        save(1, 10, false);

        MyAlarmManager.RegisterAlarm();

        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void setAlarmWithNoDelayFiresThirtySecondsAhead() {
        MyAlarmManager.SetAlarm(5, 0);

        assertAbout(30, (alarms.peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis()) / 1000);
    }

    @Test
    public void sendMessageReachesAlarmTest() {
        MyAlarmManager.SendMessage("hello");

        assertTrue(AppUnderTest.unityMessages().contains("AlarmTest.OnReceiveMessage: hello\n"));
    }
}
