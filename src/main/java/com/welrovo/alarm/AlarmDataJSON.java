/*
 * Holds an alarm ID and a date and time split into six int fields, and converts them to and from
 * JSON with Gson, which uses the field names as keys. BootCompletedReceiver stores its boot time
 * in this form, with ID -1.
 */
package com.welrovo.alarm;

import com.google.gson.Gson;

public class AlarmDataJSON
{
    public int alarmID;
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;

    public AlarmDataJSON(int alarmID, int year, int month, int day, int hour, int minute, int second) {
        this.alarmID = alarmID;
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    /**
     * Builds a fresh instance from the arguments first, so the JSON always has all seven keys.
     */
    public static String ToJSON(int id, int year, int month, int day, int hour, int minute, int second){

        AlarmDataJSON alarmData = new AlarmDataJSON(id, year, month, day, hour, minute, second);
        Gson gson = new Gson();

        return gson.toJson(alarmData);
    }

    /**
     * Keys missing from the JSON leave their fields at 0.
     */
    public static AlarmDataJSON FromJSON(String json){
        Gson gson = new Gson();
        AlarmDataJSON alarmData = gson.fromJson(json, AlarmDataJSON.class);
        return alarmData;
    }
}
