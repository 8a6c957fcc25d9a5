/*
 * Wraps two private SharedPreferences files. "ServicePrefs" holds the app state, the download
 * location, the service-running flag and the storage-permission-requested flag, and
 * "DatabasePrefs" holds a database-created flag. Getters return 0 or false for keys never written.
 * Every instance opens the same named files, so the fresh instances MainActivity creates see the
 * values stored through its kept one.
 */
package com.dradenex.videodownloaderformusically;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefrences {

    SharedPreferences preferences;
    /**
     * Shared editor field, reassigned by every setter before it writes.
     */
    SharedPreferences.Editor editor;
    Context mCtx;
    SharedPreferences DbPrefs;
    public Prefrences(Context context){
        mCtx= context;
        preferences = mCtx.getSharedPreferences("ServicePrefs", Context.MODE_PRIVATE);
        DbPrefs = mCtx.getSharedPreferences("DatabasePrefs", Context.MODE_PRIVATE);
    }

    /**
     * 0 until saveAppSatate stores 1, and there is no setter for other values.
     */
    public int getState(){
        return preferences.getInt("APP_STATE", 0);
    }

    public void saveAppSatate(){
        editor = preferences.edit();
        editor.putInt("APP_STATE", 1);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getter right after sees the new value.
        editor.apply();
    }

    public void SaveDownloadLocation(String location){
        editor = preferences.edit();
        editor.putString("DOWNLOAD_LOCATION", location);
        editor.apply();
    }
   
    public void SaveServiceStatus(boolean stateService){
        editor = preferences.edit();
        editor.putBoolean("ServiceState", stateService);
        editor.apply();
    }
    
    public boolean getServiceSavedState(){
        return preferences.getBoolean("ServiceState", false);
    }

    /**
     * Stays false until updatePermissionStatus(true); validatePermissions uses it to request
     * storage permission directly only once.
     */
    public boolean checkPermissionStatus(){
        return preferences.getBoolean("StoragePermissionStatus", false);
    }

    public void updatePermissionStatus(boolean status){
        editor = preferences.edit();
        editor.putBoolean("StoragePermissionStatus", status);
        editor.apply();
    }

    public void SaveDbPref(){
        editor = DbPrefs.edit();
        editor.putBoolean("DatabasePref", true);
        editor.apply();
    }

    /**
     * false until SaveDbPref has run once, since nothing here ever writes false to this key.
     */
    public boolean isDbCreated(){
        return DbPrefs.getBoolean("DatabasePref", false);
    }
}
