/*
 * Stores a calendar date and time as six plain ints, with months counted from 1, so that Gson
 * saves them as readable fields. All arithmetic goes through java.util.Calendar. ToCalendar turns
 * the fields into a Calendar, Calendar.add carries values across minutes, hours, days and months,
 * and FromCalendar reads the result back into a new instance. Because of this, the Add methods
 * never change the object they are called on.
 */
package com.welrovo.alarm;

import java.util.Calendar;

public class AlarmInstanceClock
{
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;

    public AlarmInstanceClock(AlarmInstanceClock alarmInstanceClock){

        this.year = alarmInstanceClock.year;
        this.month = alarmInstanceClock.month;
        this.day = alarmInstanceClock.day;
        this.hour = alarmInstanceClock.hour;
        this.minute = alarmInstanceClock.minute;
        this.second = alarmInstanceClock.second;
    }

    public AlarmInstanceClock(int year, int month, int day, int hour, int minute, int second) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    /**
     * Takes today's date from the device clock and sets seconds to 0, so an hour and minute
     * earlier than now give a time already in the past.
     */
    public AlarmInstanceClock(int hour, int minute) {

        Calendar current = Calendar.getInstance();

        int year = current.get(Calendar.YEAR);
        // Calendar counts months from 0, so 1 is added here and subtracted again in ToCalendar.
        int month = current.get(Calendar.MONTH) + 1;
        int day = current.get(Calendar.DATE);

        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = 0;
    }

    /**
     * Copies field by field; a null argument throws NullPointerException.
     */
    public static AlarmInstanceClock CreateCopy(AlarmInstanceClock alarmInstanceClock){
        return new AlarmInstanceClock(
                alarmInstanceClock.year, alarmInstanceClock.month, alarmInstanceClock.day,
                alarmInstanceClock.hour, alarmInstanceClock.minute, alarmInstanceClock.second);
    }

    /**
     * Unlike the (hour, minute) constructor, this keeps the current seconds.
     */
    public static AlarmInstanceClock Now(){

        Calendar now = Calendar.getInstance();

        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH) + 1;
        int day = now.get(Calendar.DATE);
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        int second = now.get(Calendar.SECOND);

        AlarmInstanceClock instance =
                new AlarmInstanceClock(year, month, day,hour, minute, second);

        return instance;
    }

    // Returns new Instance
    public AlarmInstanceClock AddSeconds(int seconds){

        Calendar calendar = ToCalendar(this);
        calendar.add(Calendar.SECOND, seconds);

        return FromCalendar(calendar);
    }

    // Returns new Instance
    public AlarmInstanceClock AddMinutes(int minute){

        // Calendar carries any overflow: 23:50 plus 15 minutes gives 00:05 on the next day, and
        // negative values move the time backward.
        Calendar calendar = ToCalendar(this);
        calendar.add(Calendar.MINUTE, minute);

        return FromCalendar(calendar);
    }

    // Returns new Instance
    public AlarmInstanceClock AddHours(int hour){

        Calendar calendar = ToCalendar(this);
        calendar.add(Calendar.HOUR_OF_DAY, hour);

        return FromCalendar(calendar);
    }

    public Calendar ToCalendar(){
        return ToCalendar(this);
    }

    /**
     * Starts from the current time and overwrites six fields. MILLISECOND is not set, so it keeps
     * the milliseconds of the moment of the call. A lenient Calendar rolls out-of-range values
     * over; for example, month 1 with day 32 becomes 1 February.
     */
    public static Calendar ToCalendar(AlarmInstanceClock alarmInstanceClock){
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.YEAR, alarmInstanceClock.year);
        calendar.set(Calendar.MONTH, alarmInstanceClock.month - 1);
        calendar.set(Calendar.DATE, alarmInstanceClock.day);
        calendar.set(Calendar.HOUR_OF_DAY, alarmInstanceClock.hour);
        calendar.set(Calendar.MINUTE, alarmInstanceClock.minute);
        calendar.set(Calendar.SECOND, alarmInstanceClock.second);

        return calendar;
    }

    public static AlarmInstanceClock FromCalendar(Calendar calendar){

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        AlarmInstanceClock clock = new AlarmInstanceClock(year, month, day, hour, minute, second);
        return clock;
    }

    /**
     * Debug text that prints the month 1-based, as it is stored.
     */
    public static String GetStringFromAlarmInstanceClock(AlarmInstanceClock instance){

        String str = String.format("Y : %d | M : %d | D : %d | h : %d | m : %d | s : %d"
                , instance.year, instance.month, instance.day, instance.hour, instance.minute, instance.second);

        return str;
    }

    /**
     * Uses the same layout as above and adds 1 to the month, so both outputs agree.
     */
    public static String GetStringFromCalendar(Calendar calendar){

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        String str = String.format("Y : %d | M : %d | D : %d | h : %d | m : %d | s : %d"
                , year, month, day, hour, minute, second);

        return str;
    }

}
