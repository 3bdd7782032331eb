/*
 * Saves alarms in two places: as strings in PlayerPrefs under keys made of ALARM plus the ID, and
 * as one JSON file per alarm, named by its ID, in an AlarmSaveData folder under the app's files
 * directory. The folder path is kept in a static field. BootCompletedReceiver sets it at boot, or
 * it is built lazily from the Unity activity, and the file methods that take an ID depend on it.
 * PREFERENCES and ALARM_ID_AFTER_REBOOT name the preferences file and the key that holds the ID
 * scheduled at boot.
 */
package com.welrovo.alarm;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.welrovo.Utility.PlayerPrefs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import jp.live2d.myclo.MainUnityPlayerActivity;

public class AlarmSaveData {

    public static final String ALARM_SAVE_KEY = "ALARM";
    public static final int MAX_ALARM_NUMBER = 5;
    public static final String ALARM_ID_AFTER_REBOOT = "ALARM_ID_AFTER_REBOOT";
    public static final String PREFERENCES = "ALARM_SAVE_DATA";
    public static final String ALARM_SAVE_DATA_FOLDER = "AlarmSaveData";

    private static String alarmSaveDataPath;

    public static void SetAlarmSaveDataPath(String path){
        alarmSaveDataPath = path;
    }

    public static String GetAlarmSaveDataPath(){

        // If no path has been set and no activity is running, null is returned, and file paths
        // built from it begin with "null/".
        if(alarmSaveDataPath == null || alarmSaveDataPath.isEmpty()){

            Activity activity = MainUnityPlayerActivity.getActivity();

            if(activity != null ) {
                alarmSaveDataPath = CreateAlarmSaveDataPath(activity.getApplicationContext());
            }
        }

        return alarmSaveDataPath;
    }

    public static String CreateAlarmSaveDataPath(Context context){

        String path = context.getFilesDir().getAbsolutePath() + "/" + ALARM_SAVE_DATA_FOLDER;

        File file = new File(path);

        // mkdirs also creates any missing parent folders.
        if(!file.exists()){
            file.mkdirs();
        }

        return path;
    }

    public static void Save(int alarmID, String clocks){

        String key = GetKey(alarmID);
        PlayerPrefs.SetString(key, clocks);
    }

    public static String Load(int alarmID){

        String key = GetKey(alarmID);
        // Returns null when nothing is stored under the key.
        return PlayerPrefs.GetString(key, null);
    }

    public static void Delete(int alarmID){

        String key = GetKey(alarmID);

        PlayerPrefs.HasKey(key);
        PlayerPrefs.DeleteKey(key);
    }

    public static Boolean SaveToStorage (int alarmID, String alarmData) throws IOException {

        // The file name is the bare ID, for example .../AlarmSaveData/3.
        String path = GetAlarmSaveDataPath() + "/" + alarmID;
        File file = new File(path);

        if(!file.exists()){
            file.createNewFile();
        }
        else{
            file.delete(); // Overwrite File!!
            file = new File(path);
            file.createNewFile();
        }

        FileWriter fileWriter = new FileWriter(file, false);
        fileWriter.write(alarmData);
        fileWriter.close();

        return false;
    }

    public static Boolean SaveToStorage(AlarmInstance instance) throws IOException {

        String path = GetAlarmSaveDataPath() + "/" + instance.ID;
        File file = new File(path);

        if(!file.exists()){
            file.createNewFile();
        }
        else{
            file.delete(); // Overwrite File!!
            file = new File(path);
            file.createNewFile();
        }

        Gson gson = new Gson();
        // Gson writes every field, including the nested clock and repeater objects.
        String json = gson.toJson(instance);

        FileWriter fileWriter = new FileWriter(file, false);
        fileWriter.write(json);
        fileWriter.close();

        return false;
    }

    public static AlarmInstance LoadFromStorage(int alarmID) throws IOException {

        String path = GetAlarmSaveDataPath() + "/" + alarmID;
        // FileReader throws FileNotFoundException, a kind of IOException, when no file exists for
        // the ID.
        BufferedReader br = new BufferedReader(new FileReader(path));

        Gson gson = new Gson();
        AlarmInstance alarmInstance = gson.fromJson(br, AlarmInstance.class);
        br.close();

        return alarmInstance;
    }

    /**
     * Takes a full path, as MyAlarmManager does when it walks through the folder.
     */
    public static AlarmInstance LoadFromStorage(String path) throws IOException {

        FileReader reader = new FileReader(path);
        Gson gson = new Gson();
        AlarmInstance alarmInstance = gson.fromJson(reader, AlarmInstance.class);
        reader.close();

        return alarmInstance;
    }

    private static String GetKey(int alarmID){
        // For example, ID 3 gives the key ALARM3.
        return ALARM_SAVE_KEY + alarmID;
    }
}
