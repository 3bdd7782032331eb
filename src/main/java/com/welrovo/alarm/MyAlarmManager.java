/*
 * Schedules the nearest active alarm with the system AlarmManager. RegisterAlarm asks
 * GetNextAlarmLength, which reads every saved alarm file and finds the fewest seconds until one of
 * them fires. SetAlarm then sets an alarm clock that fires AlarmReceiver, with that alarm's ID as
 * both request code and extra. At boot, RegisterAlarmFromBroadcast follows the same path using the
 * receiver's context and saves the chosen ID to preferences. The AlarmManager is held in a static
 * field, which is set at boot or taken lazily from the Unity activity.
 */
package com.welrovo.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class MyAlarmManager
{
    public static final String INTENT_ALARM_ID = "INTENT_ALARM_ID";

    private static AlarmManager alarmManager;

    /**
     * Fetched lazily from the Unity activity, unless setAlarmManager has already stored one.
     */
    public static AlarmManager getAlarmManager() {

        if(alarmManager == null){
            alarmManager = (AlarmManager)UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
        }

        return alarmManager;
    }

    public static void setAlarmManager(AlarmManager alarmManager){

        MyAlarmManager.alarmManager = alarmManager;
    }

    private static PendingIntent getAlarmIntent(Context context, int alarmID){

        Intent myIntent = new Intent(context, AlarmReceiver.class);

        myIntent.putExtra(INTENT_ALARM_ID, alarmID);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        // The alarm ID is the request code, so each ID keeps its own PendingIntent, and
        // FLAG_UPDATE_CURRENT replaces the extras of one that already exists.
        return PendingIntent.getBroadcast(context, alarmID, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void SetAlarm(int alarmID, int sec) {

        if(sec <= 0){
            sec = 30;
        }

        Calendar alarmTime = Calendar.getInstance();
        // A lenient Calendar carries the overflow: at second 50, a delay of 30 sets second 80,
        // which becomes 20 seconds into the next minute.
        alarmTime.set(Calendar.SECOND, alarmTime.get(Calendar.SECOND) + sec);

        PendingIntent alarmIntent = getAlarmIntent(UnityPlayer.currentActivity, alarmID);

        getAlarmManager().setAlarmClock(

                new AlarmManager.AlarmClockInfo(alarmTime.getTimeInMillis(), alarmIntent),
                alarmIntent);
    }

    public static void CancelAlarm(int id)
    {
        CancelAlarm(UnityPlayer.currentActivity, id);
    }

    private static void CancelAlarm(Context context, int id)
    {
        PendingIntent alarmIntent = getAlarmIntent(context, id);
        AlarmManager am = getAlarmManager();

        // Cancels both the PendingIntent itself and any alarm scheduled with it; getAlarmIntent
        // rebuilds the same request code and receiver, so it matches the one SetAlarm used.
        alarmIntent.cancel();
        am.cancel(alarmIntent);
    }

    public static void CancelExistingAlarm() throws IOException {

        CancelExistingAlarm(UnityPlayer.currentActivity);
    }

    /**
     * Cancels the PendingIntent of every saved alarm, built from the given context, as no Unity
     * activity exists at boot.
     */
    private static void CancelExistingAlarm(Context context) throws IOException {

        String path = AlarmSaveData.GetAlarmSaveDataPath();
        File file = new File(path);
        // Each file holds one saved alarm, and the ID stored inside it, not the file name, decides
        // what is cancelled.
        File[] files = file.listFiles();

        for(int i = 0; i < files.length; i++){

            String filePath = files[i].getAbsolutePath();

            int id = AlarmSaveData.LoadFromStorage(filePath).ID;
            CancelAlarm(context, id);
        }
    }

    public static int GetNextAlarm()
    {
        AlarmManager.AlarmClockInfo info = getAlarmManager().getNextAlarmClock();
        int nextAlarmSec;

        Date d1 = new Date(info.getTriggerTime());
        Date d2 = new Date(); //現在時刻

        // Milliseconds to seconds
        double sa = (d1.getTime() - d2.getTime()) / 1000;

        // The division is done on longs before the cast, so a trigger 90500 ms ahead gives 90.
        nextAlarmSec = (int)sa;

        return nextAlarmSec;
    }

    private static AlarmDataPair GetNextAlarmLength() throws IOException {

        String path = AlarmSaveData.GetAlarmSaveDataPath();
        File directory = new File(path);
        File[] filesList = directory.listFiles();

        Calendar now = AlarmInstanceClock.Now().ToCalendar();
        long nextLength = Long.MAX_VALUE;
        int alarmID = -1;

        for(int i = 0; i < filesList.length; i++){

            String filePath = filesList[i].getAbsolutePath();

            AlarmInstance instance = AlarmSaveData.LoadFromStorage(filePath);

            // Inactive alarms are skipped; if no alarm is active, alarmID stays -1.
            if(!instance.isActive){
                continue;
            }

            Calendar nextAlarm = instance.clock.ToCalendar();

            if(instance.repeater.isAlarmRepeating()){
                // Repeating alarms use a date moved forward to the nearest chosen weekday;
                // one-shot alarms use their stored date as it is.
                nextAlarm = AlarmInstanceRepeater.GetNearestAlarmClock(instance).ToCalendar();
            }

            long diffMS = nextAlarm.getTimeInMillis() - now.getTimeInMillis();
            long diffS = TimeUnit.MILLISECONDS.toSeconds(diffMS);

            // Snoozed or First Engagement
            if(diffS <= 0){

                // With no snooze, a time already passed is pushed one week ahead, 604800 seconds,
                // so 5 seconds past gives 604795. With a snooze, the alarm fires snoozeTime
                // minutes from now, so 5 gives 300 seconds.
                if(instance.snoozeTime <= 0){
                    // not Snoozed || Also Doesn't Snooze
                    diffS += 604800;
                }
                else{
                    // Snoozed
                    diffS = instance.snoozeTime * 60;
                }
            }

            // The comparison is strict, so when lengths are equal the alarm found first in the
            // folder listing wins.
            if(nextLength > diffS){

                nextLength = diffS;
                alarmID = instance.ID;
            }
        }

        return new AlarmDataPair(alarmID, nextLength);
    }

    public static void RegisterAlarm() throws IOException {

        AlarmDataPair nextAlarmData = GetNextAlarmLength();

        // When no alarm is active, the pending intent of every saved alarm is cancelled instead.
        if(nextAlarmData.alarmID == -1){
            CancelExistingAlarm();
            return;
        }

        if(nextAlarmData.length != Integer.MAX_VALUE) {
            SetAlarm(nextAlarmData.alarmID, (int) nextAlarmData.length);
        }
    }

    public static void RegisterAlarmFromBroadcast(Context context) throws IOException {

        AlarmDataPair nextAlarmData = GetNextAlarmLength();

        if(nextAlarmData.alarmID == -1){
            CancelExistingAlarm(context);
            return;
        }

        if(nextAlarmData.length != Integer.MAX_VALUE) {

            Calendar alarmTime = Calendar.getInstance();
            alarmTime.set(Calendar.SECOND, alarmTime.get(Calendar.SECOND) + (int)nextAlarmData.length);

            SharedPreferences preferences = context.getSharedPreferences(AlarmSaveData.PREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            // The intent below carries no ID extra, so AlarmReceiver reads this stored ID when it
            // fires; commit writes it before the alarm is set.
            editor.putInt(AlarmSaveData.ALARM_ID_AFTER_REBOOT, nextAlarmData.alarmID);
            editor.commit();

            Intent myIntent = new Intent(context, AlarmReceiver.class);
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            // Uses the same receiver and request code as getAlarmIntent, so CancelAlarm for that
            // ID can match it later.
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, nextAlarmData.alarmID, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

            alarmManager.setAlarmClock(
                    new AlarmManager.AlarmClockInfo(alarmTime.getTimeInMillis(), alarmIntent),
                    alarmIntent);
        }
    }

    public static void SendMessage(String message){
        UnityPlayer.UnitySendMessage("AlarmTest", "OnReceiveMessage", message);
    }

}
