/*
 * Robolectric tests for MyAlarmManager, which reads saved alarms, picks the one to ring next and
 * schedules it with the system AlarmManager. Helpers save one-off alarms some minutes ahead, or
 * weekly alarms on chosen Calendar weekdays. Times are checked as seconds from now with two
 * seconds of slack. The cases cover choosing the soonest active alarm, cancelling when none is
 * active, weekly day selection and snooze, the 30-second minimum of SetAlarm, and messages to the
 * game.
 */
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

import java.util.Calendar;

import jp.live2d.myclo.AppUnderTest;

@RunWith(RobolectricTestRunner.class)
public class MyAlarmManagerTest {

    /**
     * Shadow of the application's AlarmManager, the same one launch hands to MyAlarmManager.
     */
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

    // A weekly alarm on the given Calendar weekdays, at the clock's time.
    private static void saveWeekly(int id, int snoozeTime, AlarmInstanceClock clock, int... weekdays) throws Exception {
        // Indexed by Calendar.DAY_OF_WEEK, which runs from 1 to 7, so slot 0 stays unused. The
        // flags go to the repeater in order 1 to 7.
        boolean[] on = new boolean[8];
        for (int weekday : weekdays) {
            on[weekday] = true;
        }
        AlarmInstance alarm = new AlarmInstance(0, 0, snoozeTime, true);
        alarm.ID = id;
        alarm.clock = clock;
        alarm.repeater = new AlarmInstanceRepeater(on[1], on[2], on[3], on[4], on[5], on[6], on[7]);
        AlarmSaveData.SaveToStorage(alarm);
    }

    private static int weekday(AlarmInstanceClock clock) {
        return clock.ToCalendar().get(Calendar.DAY_OF_WEEK);
    }

    private long secondsToNextAlarm() {
        // Integer division drops the fraction, so 29.9 s counts as 29.
        return (alarms.peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis()) / 1000;
    }

    private static void assertAbout(long expectedSeconds, long actualSeconds) {
        // Two seconds of slack absorb the time spent between saving, scheduling and reading the
        // clock.
        assertTrue(actualSeconds + " s, not " + expectedSeconds, Math.abs(expectedSeconds - actualSeconds) <= 2);
    }

    @Test
    public void registerSchedulesSoonestActiveAlarm() throws Exception {
        save(1, 120, true);
        save(2, 10, false);
        save(3, 30, true);

        // Alarm 2 is nearest but inactive, so alarm 3 at 30 minutes wins over alarm 1 at 120.
        MyAlarmManager.RegisterAlarm();

        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        assertEquals(3, shadowOf(next.operation).getSavedIntent().getIntExtra(MyAlarmManager.INTENT_ALARM_ID, -1));
        // GetNextAlarm is expected to give the seconds until the scheduled alarm, about 1800 here.
        assertAbout(30 * 60, MyAlarmManager.GetNextAlarm());

        MyAlarmManager.CancelAlarm(3);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void registerWithNoActiveAlarmCancelsTheSavedOnes() throws Exception {
        MyAlarmManager.SetAlarm(1, 600);
        // The alarm is scheduled first and then saved as inactive. RegisterAlarm therefore has to
        // cancel the scheduled alarm, not merely schedule nothing.
        save(1, 10, false);

        MyAlarmManager.RegisterAlarm();

        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void weeklyAlarmTakesTheNextChosenDayFromToday() throws Exception {
        // Today's time has just passed: the chosen day two days on comes first.
        AlarmInstanceClock passed = AlarmInstanceClock.Now().AddSeconds(-1);
        saveWeekly(1, 0, passed, weekday(passed), weekday(passed.AddHours(48)));
        MyAlarmManager.RegisterAlarm();
        // Today's weekday is chosen, but its time passed a second ago, so the next ring is the
        // other chosen weekday, 48 hours on, which is about 172800 s.
        assertAbout(2 * 86400, secondsToNextAlarm());
        MyAlarmManager.CancelAlarm(1);

        // Saved eight days ago, on yesterday's weekday: six days on, not again in 30 seconds.
        AlarmInstanceClock lastWeek = AlarmInstanceClock.Now().AddHours(-8 * 24);
        saveWeekly(1, 0, lastWeek, weekday(lastWeek));
        MyAlarmManager.RegisterAlarm();
        // The alarm's clock date lies in the past. Eight days back falls on yesterday's weekday,
        // whose next occurrence is six days from today, about 518400 s.
        assertAbout(6 * 86400, secondsToNextAlarm());
        MyAlarmManager.CancelAlarm(1);

        // One that snoozes rings again after its snooze time.
        saveWeekly(1, 5, passed, weekday(passed), weekday(passed.AddHours(48)));
        MyAlarmManager.RegisterAlarm();
        // Same days as the first case, but with a 5 minute snooze, the expected result is 300 s,
        // well short of two days.
        assertAbout(5 * 60, secondsToNextAlarm());
    }

    @Test
    public void setAlarmWithNoDelayFiresThirtySecondsAhead() {
        MyAlarmManager.SetAlarm(5, 0);

        // A delay of 0 is expected to schedule the alarm about 30 s ahead.
        assertAbout(30, secondsToNextAlarm());
    }

    @Test
    public void sendMessageReachesAlarmTest() {
        MyAlarmManager.SendMessage("hello");

        // SendMessage is delivered to the AlarmTest object's OnReceiveMessage method.
        assertTrue(AppUnderTest.unityMessages().contains("AlarmTest.OnReceiveMessage: hello\n"));
    }
}
