/*
 * Turns device tilt into joystick positions. The constructor picks the gravity sensor, or the
 * accelerometer when there is none. bindRocker stores a RockerView and registers the listener, and
 * each sensor event maps the x and y readings onto the bound view's range. unregisterSensor drops
 * the views and the listener together. The sensor manager and sensor are static, so each new
 * instance replaces them for every instance.
 */
package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.valdelix.baselibrary.widgets.PositionedRockerView;
import com.valdelix.baselibrary.widgets.RockerGroupView;
import com.valdelix.baselibrary.widgets.RockerView;

/**
 *  重力遥感控制器
 */

public class SensorRockerController {


    private static SensorManager sensorManager = null;
    private static Sensor sensor = null;
    private RockerView rockerView;
    private PositionedRockerView controlView;
    private RockerGroupView directionView;


    public SensorRockerController(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if(sensorManager==null){
            DebugLog.error("deveice not support SensorManager");
        }else{
            // TYPE_GRAVITY is preferred; without it the raw accelerometer is used, whose readings
            // also include motion.
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
            if (sensor == null) {
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            }
        }
    }

    /**
     * Reports whether the listener was registered; without a sensor it is not.
     */
    private boolean registerSensor() {
        boolean result = false;
        if (sensorManager != null) {
            // SENSOR_DELAY_GAME requests a fast event rate suited to continuous control.
            result = sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
        return result;
    }

    public void unregisterSensor() {
        // Clearing the views first means an event that still arrives finds no target and does
        // nothing.
        rockerView = null;
        controlView = null;
        directionView = null;
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
    }

    public boolean bindRocker(RockerView rockerView) {
        this.rockerView = rockerView;
        // Returns false when there is no sensor manager or the registration is refused.
        return registerSensor();
    }



    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float xValue = event.values[0];
            float yValue = event.values[1];
            // 9 serves as the full tilt in m/s², near gravity. Readings are shifted from -9..9
            // into 0..18, and the literal 18 below equals 2 * sensitivity.
            float sensitivity = 9f;
            // y becomes y + 9 clamped to 0..18; for example, -4.5 gives 4.5 and -12 gives 0.
            if(yValue + sensitivity < 0){
                yValue = 0f;
            }else if(yValue+sensitivity > (2*sensitivity)){
                yValue = 2*sensitivity;
            }else{
                yValue = yValue+sensitivity;
            }
            // x is mirrored: it becomes 18 - (x + 9) clamped to 0..18, so a reading of 3 gives 6,
            // anything below -9 gives 18, and anything above 9 gives 0.
            if(xValue + sensitivity < 0){
                xValue = 2*sensitivity;
            }else if(xValue+sensitivity > (2*sensitivity)){
                xValue = 0;
            }else{
                xValue = 2*sensitivity-(xValue+sensitivity);
            }
            // Only the first non-null view, in the order rockerView, controlView, directionView,
            // receives the values.
            if (rockerView != null) {
                float maxX = rockerView.getMaxX();
                // Scales 0..18 onto 0..maxX; with maxX 180 the factor is 10.
                float viewSensitivity = maxX / (sensitivity * 2f);
                int outputX;
                int outputY;
                // In landscape the axes swap: y feeds the horizontal output and x the vertical, so
                // x 6, y 4.5 and factor 10 give (45, 60). In portrait, x feeds the horizontal
                // output and the vertical one is (18 - y) times the factor, here (60, 135).
                if (rockerView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    outputX = (int) (yValue * viewSensitivity);
                    outputY = (int) (xValue * viewSensitivity);
                }else{
                    outputX = (int) (xValue * viewSensitivity);
                    outputY = (int) ((18-yValue) * viewSensitivity);
                }
                // The values are cast to int, truncating fractions, and clampOffset runs only
                // after both are set.
                rockerView.setXV(outputX);
                rockerView.setYV(outputY);
                rockerView.clampOffset();
            } else if (controlView != null) {
                float maxX = controlView.getMaxX();
                float viewSensitivity = maxX / (sensitivity * 2f);
                int outputX;
                int outputY;

                if (controlView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    outputX = (int) (yValue * viewSensitivity);
                    outputY = (int) (xValue * viewSensitivity);
                }else{
                    outputX = (int) (xValue * viewSensitivity);
                    outputY = (int) ((18-yValue) * viewSensitivity);
                }
                controlView.setXV(outputX);
                controlView.setYV(outputY);
                controlView.reset();
            } else if (directionView != null) {
                float maxX = directionView.getMaxX();
                float viewSensitivity = maxX / (sensitivity * 2f);
                int outputX;
                int outputY;
                if (directionView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    outputX = (int) (yValue * viewSensitivity);
                    outputY = (int) (xValue * viewSensitivity);
                }else {
                    outputX = (int) (xValue * viewSensitivity);
                    outputY = (int) ((18-yValue) * viewSensitivity);
                }
                directionView.setXV(outputX);
                directionView.setYV(outputY);
                directionView.reset();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };


}
