/*
 * A lazily created singleton that keeps one integer angle in the private preference file
 * "BaselibraryDefault" and caches it in memory after the first read or write.
 */
package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

import app.preview.AppContext;

public class CameraAngleSettings {

    private static final String SUB_CAMERA_ANGLE = "_50_51_sub_camera_angle";
    private static CameraAngleSettings instance = null;

    public static CameraAngleSettings getInstance(){
        if(instance == null){
            instance = new CameraAngleSettings();
        }
        return instance;
    }

    private CameraAngleSettings(){
        prefs = AppContext.getContext().getApplicationContext().getSharedPreferences("BaselibraryDefault",Context.MODE_PRIVATE);
    }

    private SharedPreferences prefs;
    /**
     * -1 means not loaded yet, and the stored default is -90. A stored value of -1 is therefore
     * read again from preferences on every call.
     */
    private int cachedAngle = -1;

    public int getSubCameraAngle(){
        if(cachedAngle!=-1){
            return cachedAngle;
        }else{
            cachedAngle = prefs.getInt(SUB_CAMERA_ANGLE,-90);
            return cachedAngle;
        }
    }

    public boolean setSubCameraAngle(int angle){
        // The cache is updated before commit, so it holds the new angle even if commit returns
        // false.
        cachedAngle = angle;
        return prefs.edit().putInt(SUB_CAMERA_ANGLE,angle).commit();
    }

}
