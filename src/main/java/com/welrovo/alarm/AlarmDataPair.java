/*
 * Pairs an alarm ID with the seconds until it fires; GetNextAlarmLength uses ID -1 for none.
 */
package com.welrovo.alarm;

public class AlarmDataPair
{
    public int alarmID;
    public long length;

    public AlarmDataPair(int alarmID, long length) {
        this.alarmID = alarmID;
        this.length = length;
    }
}
