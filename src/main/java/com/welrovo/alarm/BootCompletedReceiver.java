/*
 * Runs after the device boots, when no Unity activity exists, and schedules the next alarm again.
 * First it gives the static helpers what they would otherwise take from the activity: preferences
 * for PlayerPrefs, the system AlarmManager, and the save folder path. Only after that can
 * RegisterAlarmFromBroadcast read the saved alarms. It also records the boot time as JSON.
 */
package com.welrovo.alarm;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.welrovo.Utility.PlayerPrefs;

import java.io.IOException;
import java.util.Calendar;

public class BootCompletedReceiver extends BroadcastReceiver
{
    public static final String LAST_BOOT_KEY = "LAST_BOOT_KEY";

    @Override
    public void onReceive(Context context, Intent intent) {

        // No activity has run at boot, so PlayerPrefs gets the activity's preferences file here.
        PlayerPrefs.SetSharedPreferences(context.getSharedPreferences(AlarmSaveData.PREFERENCES, Context.MODE_PRIVATE));
        SaveLastBootDate();

        MyAlarmManager.setAlarmManager((AlarmManager)context.getSystemService(Context.ALARM_SERVICE));

        AlarmSaveData.SetAlarmSaveDataPath(AlarmSaveData.CreateAlarmSaveDataPath(context));

        // Register Next Alarm When BOOT_COMPLETED
        try {
            // If reading a save file fails, the stack trace is printed and no alarm is set.
            MyAlarmManager.RegisterAlarmFromBroadcast(context);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void SaveLastBootDate(){

        Calendar now = Calendar.getInstance();

        int year = now.get(Calendar.YEAR);
        // Stored as Calendar's 0-based value, unlike the 1-based month in AlarmInstanceClock.
        int month = now.get(Calendar.MONTH);
        int day = now.get(Calendar.DATE);
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        int second = now.get(Calendar.SECOND);

        AlarmDataJSON alarmData = new AlarmDataJSON(-1, year, month, day, hour, minute, second);
        Gson gson = new Gson();
        PlayerPrefs.SetString(LAST_BOOT_KEY, gson.toJson(alarmData));
    }

    public static String GetLastBootDateJSON(){

        return PlayerPrefs.GetString(LAST_BOOT_KEY, null);
    }

}
