/*
 * Handles the broadcast from the alarm that MyAlarmManager sets and brings the Unity activity to
 * the front with that alarm's ID. Alarms set after a reboot carry no ID, so in that case it falls
 * back to the ID saved in preferences.
 */
package com.welrovo.alarm;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import jp.live2d.myclo.MainUnityPlayerActivity;

public class AlarmReceiver extends BroadcastReceiver {

    private static final String TAG = AlarmManager.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        int alarmID = intent.getIntExtra(MyAlarmManager.INTENT_ALARM_ID, -1);

        // Called From BootReceiver
        if(alarmID == -1) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(AlarmSaveData.PREFERENCES, Context.MODE_PRIVATE);
            alarmID = sharedPreferences.getInt(AlarmSaveData.ALARM_ID_AFTER_REBOOT, -1);
        }

        Intent myIntent = new Intent(context, MainUnityPlayerActivity.class);
        // NEW_TASK is required to start an activity from a receiver's context; SINGLE_TOP together
        // with CLEAR_TOP reuses an instance that is already running.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if(alarmID != -1) {
            myIntent.putExtra(MyAlarmManager.INTENT_ALARM_ID, alarmID);
        }

        // The static field is set even when the ID is still -1, before the activity starts.
        MainUnityPlayerActivity.incomingAlarmID = alarmID;
        context.startActivity(myIntent);
    }
}
