package com.welrovo.alarm;

import android.content.Context;
import android.content.SharedPreferences;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;

public class AlarmShooter
{
    private static final String UNITY_GAMEOBJECT_NAME = "AlarmReceiver";
    private static final String UNITY_METHOD_NAME = "OnAlarmReceive";

    /**
     * id -1 means the ID comes from the value stored at reboot; with no stored ID, or the -1
     * stored once an alarm has fired, nothing happens.
     */
    public static void FireAlarm(int id, Context context) throws IOException {

        SharedPreferences sharedPreferences = context.getSharedPreferences(AlarmSaveData.PREFERENCES, Context.MODE_PRIVATE);

        if(id == -1) {
            if(sharedPreferences.getInt(AlarmSaveData.ALARM_ID_AFTER_REBOOT, -1) != -1){

                id = sharedPreferences.getInt(AlarmSaveData.ALARM_ID_AFTER_REBOOT, -1);
            }
            else{
                return;
            }
        }

        AlarmInstance instance = AlarmSaveData.LoadFromStorage(id);

        // One-shot alarms are deactivated before rescheduling so RegisterAlarm does not pick the
        // same alarm again.
        if(!instance.repeater.isAlarmRepeating()){
            instance.isActive = false;
            AlarmSaveData.SaveToStorage(instance);
        }

        MyAlarmManager.RegisterAlarm();

        // Clear the alarm ID stored for after reboot
        sharedPreferences.edit().putInt(AlarmSaveData.ALARM_ID_AFTER_REBOOT, -1).commit();

        // Unity receives the ID as a string.
        UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, UNITY_METHOD_NAME, String.valueOf(instance.ID));
    }
}
