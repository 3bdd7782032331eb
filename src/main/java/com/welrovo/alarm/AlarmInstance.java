/*
 * Describes one saved alarm: whether it is on, its time with a date, the weekdays it repeats on,
 * and its snooze length in minutes. AlarmSaveData writes it as Gson JSON to a file named by its
 * ID. MyAlarmManager reads clock, repeater and snoozeTime from it to work out when it fires next.
 */
package com.welrovo.alarm;

public class AlarmInstance
{
    public int ID;
    public Boolean isActive;
    public Boolean isOnSnooze;
    public AlarmInstanceClock clock;
    public AlarmInstanceRepeater repeater;
    public int snoozeTime;


    /**
     * AddMinutes returns a new clock, so clock itself is unchanged; for example, 07:55 with a
     * snoozeTime of 10 gives 08:05.
     */
    public AlarmInstanceClock getSnoozeClock(){

        AlarmInstanceClock snoozeClock = AlarmInstanceClock.CreateCopy(clock);
        snoozeClock = snoozeClock.AddMinutes(snoozeTime);

        return snoozeClock;
    }

    /**
     * ID stays 0 and isOnSnooze stays null until the caller sets them; the date is today's, and
     * the alarm repeats on no weekday.
     */
    public AlarmInstance(int hour, int minute, int snoozeTime, Boolean isActive) {
        this.isActive = isActive;
        this.clock = new AlarmInstanceClock(hour, minute);
        this.repeater = AlarmInstanceRepeater.NoRepeat();
        this.snoozeTime = snoozeTime;
    }

    public AlarmInstance(AlarmInstance alarmInstance){

        this.ID = alarmInstance.ID;
        this.isActive = alarmInstance.isActive;
        this.isOnSnooze = alarmInstance.isOnSnooze;
        this.snoozeTime = alarmInstance.snoozeTime;
        this.clock = AlarmInstanceClock.CreateCopy(alarmInstance.clock);
        this.repeater = AlarmInstanceRepeater.CreateCopy(alarmInstance.repeater);

    }
}
