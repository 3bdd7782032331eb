/*
 * Plain JUnit checks of the alarm time model: snooze time across a year end, the nearest ring date
 * for weekly repeats, and when a repeater counts as repeating. alarmAt builds an alarm on an exact
 * clock with a 10 minute snooze. date formats a clock without zero padding for comparison.
 */
package com.welrovo.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AlarmModelTest {

    private static AlarmInstance alarmAt(int year, int month, int day, int hour, int minute) {
        AlarmInstance alarm = new AlarmInstance(hour, minute, 10, true);
        alarm.clock = new AlarmInstanceClock(year, month, day, hour, minute, 0);
        return alarm;
    }

    private static String date(AlarmInstanceClock clock) {
        return clock.year + "-" + clock.month + "-" + clock.day + " " + clock.hour + ":" + clock.minute;
    }

    @Test
    public void snoozeCrossesTheDayEndAndLeavesTheClock() {
        AlarmInstance alarm = alarmAt(2026, 12, 31, 23, 55);

        // 23:55 plus the 10 minute snooze crosses midnight and the year end, giving 0:05 on
        // 2027-1-1, while the alarm's own clock stays unchanged.
        assertEquals("2027-1-1 0:5", date(alarm.getSnoozeClock()));
        assertEquals("2026-12-31 23:55", date(alarm.clock));
    }

    @Test
    public void nearestClockMovesToTheNextChosenWeekday() {
        // 2094-01-01 is a Friday.
        AlarmInstance alarm = alarmAt(2094, 1, 1, 7, 0);
        // With no weekday chosen, the clock's own date is kept.
        assertEquals("2094-1-1 7:0", date(AlarmInstanceRepeater.GetNearestAlarmClock(alarm)));

        alarm.repeater.isMonday = true;
        // With only Monday chosen, Friday the 1st moves forward three days to Monday the 4th.
        assertEquals("2094-1-4 7:0", date(AlarmInstanceRepeater.GetNearestAlarmClock(alarm)));

        alarm.repeater.isFriday = true;
        // With Friday also chosen, the clock's own day matches, so it stays on the 1st.
        assertEquals("2094-1-1 7:0", date(AlarmInstanceRepeater.GetNearestAlarmClock(alarm)));
    }

    @Test
    public void repeatingWhenAnyDayIsSet() {
        AlarmInstanceRepeater repeater = AlarmInstanceRepeater.NoRepeat();
        assertFalse(repeater.isAlarmRepeating());

        repeater.isSaturday = true;
        assertTrue(repeater.isAlarmRepeating());
    }
}
