/*
 * Keeps one flag per weekday and turns the flags that are set into the next date the alarm fires.
 * GetNearestAlarmClock takes an alarm's clock and moves a past date up to today or tomorrow. It
 * then adds the fewest days needed to reach a chosen weekday, using the Calendar weekday numbers
 * that GetDayOfWeeks supplies. With every flag false the alarm fires once, which is what NoRepeat
 * builds.
 */
package com.welrovo.alarm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

// For Repeating Alarm
public class AlarmInstanceRepeater
{
    /**
     * These are boxed Booleans: a field left null, for example by JSON that lacks its key, throws
     * NullPointerException when it is unboxed in isAlarmRepeating or GetDayOfWeeks.
     */
    public Boolean isSunday;
    public Boolean isMonday;
    public Boolean isTuesday;
    public Boolean isWednesday;
    public Boolean isThursday;
    public Boolean isFriday;
    public Boolean isSaturday;

    public AlarmInstanceRepeater(Boolean isSunday, Boolean isMonday, Boolean isTuesday, Boolean isWednesday, Boolean isThursday, Boolean isFriday, Boolean isSaturday) {
        this.isSunday = isSunday;
        this.isMonday = isMonday;
        this.isTuesday = isTuesday;
        this.isWednesday = isWednesday;
        this.isThursday = isThursday;
        this.isFriday = isFriday;
        this.isSaturday = isSaturday;
    }

    /**
     * True when at least one weekday is set; MyAlarmManager and AlarmShooter use it to tell
     * repeating alarms from one-shot alarms.
     */
    public Boolean isAlarmRepeating(){

        return isSunday
                || isMonday
                || isTuesday
                || isWednesday
                || isThursday
                || isFriday
                || isSaturday;
    }

    private List<Integer> GetDayOfWeeks(){

        // Filled in Sunday-to-Saturday order, so the list is ascending and has no duplicates.
        List<Integer> list = new ArrayList<>();

        if(isSunday){
            list.add(Calendar.SUNDAY); // 1
        }

        if(isMonday){
            list.add(Calendar.MONDAY); // 2
        }

        if(isTuesday){
            list.add(Calendar.TUESDAY); // 3
        }

        if(isWednesday){
            list.add(Calendar.WEDNESDAY); // 4
        }

        if(isThursday){
            list.add(Calendar.THURSDAY); // 5
        }

        if(isFriday){
            list.add(Calendar.FRIDAY); // 6
        }

        if(isSaturday){
            list.add(Calendar.SATURDAY); // 7
        }

        return list;
    }

    public static AlarmInstanceRepeater CreateCopy(AlarmInstanceRepeater repeater){
        return new AlarmInstanceRepeater(
                repeater.isSunday,
                repeater.isMonday,
                repeater.isTuesday,
                repeater.isWednesday,
                repeater.isThursday,
                repeater.isFriday,
                repeater.isSaturday);
    }

    public static AlarmInstanceRepeater NoRepeat(){

        return new AlarmInstanceRepeater(false, false, false, false, false, false, false);
    }

    /**
     * Moves the alarm's date forward to the nearest chosen weekday. Example: clock on Friday (6),
     * days Monday (2): 2-6 = -4, plus 7 = 3 days later. The same weekday gives 0. A date that has
     * passed counts from today, or from tomorrow once today's time has passed; an alarm that
     * snoozes keeps today's passed time, so that its snooze follows.
     */
    public static AlarmInstanceClock GetNearestAlarmClock(AlarmInstance alarmInstance){

        Calendar alarmTime = AlarmInstanceClock.ToCalendar(alarmInstance.clock);
        Calendar now = Calendar.getInstance();
        if(!alarmTime.after(now)){
            // Only the date changes, to today's; the alarm's hour, minute and second stay as they
            // are.
            alarmTime.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
            // For example, at 09:00 an alarm set for 08:00 today or earlier, with no snooze, moves
            // to 08:00 tomorrow; with a snooze it stays at 08:00 today.
            if(alarmInstance.snoozeTime <= 0 && !alarmTime.after(now)){
                alarmTime.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        // Weekday of the date the search starts from, which may already be tomorrow.
        int today = alarmTime.get(Calendar.DAY_OF_WEEK);

        List<Integer> days = alarmInstance.repeater.GetDayOfWeeks();

        int smallestDiff = Integer.MAX_VALUE;

        for(int i = 0; i < days.size(); i++){

            // Days forward from that weekday, from 0 to 6: starting on Saturday (7) with Sunday
            // (1) as the target, 1-7 = -6, plus 7 gives 1.
            int diff = days.get(i) - today;
            if(diff < 0) {
                diff += 7;
            }

            if(diff < smallestDiff){
                smallestDiff = diff;
            }
        }

        // With no days, smallestDiff stays MAX_VALUE and no day is added.
        if(smallestDiff > 0 && smallestDiff != Integer.MAX_VALUE){
            alarmTime.add(Calendar.DAY_OF_MONTH, smallestDiff);
        }

        return AlarmInstanceClock.FromCalendar(alarmTime);
    }

    /**
     * %b prints false for a flag that is null.
     */
    public String ToString(){

        return String.format("Sunday : %b | Monday : %b | Tuesday : %b | Wednesday : %b | Thursday : %b | Friday : %b | Saturday : %b",
                isSunday, isMonday, isTuesday, isWednesday, isThursday, isFriday, isSaturday);
    }
}
