/*
 * Looks up the default accelerometer or gyroscope and registers the given listener for it at the
 * UI rate. On a device without that sensor nothing is registered, and the listener simply gets no
 * events.
 */
package com.talsabex.camera.camera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/** Registers the camera page's listeners for the accelerometer and the gyroscope. */
public class SensorManagerHelper {

    private final SensorManager sensorManager;

    public SensorManagerHelper(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void registerAccelerometer(SensorEventListener listener) {
        register(listener, Sensor.TYPE_ACCELEROMETER);
    }

    public void registerGyroscope(SensorEventListener listener) {
        register(listener, Sensor.TYPE_GYROSCOPE);
    }

    private void register(SensorEventListener listener, int type) {
        Sensor sensor = sensorManager.getDefaultSensor(type);
        if (sensor != null) {
            // SENSOR_DELAY_UI is a slow rate meant for updating the screen, not for fast motion
            // tracking.
            sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void unregisterAccelerometer(SensorEventListener listener) {
        // unregisterListener without a sensor detaches the listener from every sensor it is on, so
        // both unregister methods have the same effect.
        sensorManager.unregisterListener(listener);
    }

    public void unregisterGyroscope(SensorEventListener listener) {
        sensorManager.unregisterListener(listener);
    }
}
