/*
 * Turns accelerometer readings into a 0–359 degree rotation, or -1 when the device lies too flat
 * to tell, and posts it to a handler as message 888.
 */
package com.beltaren.gp.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;

public class OrientationListener implements SensorEventListener {

    private Handler uiHandler;
    
    public OrientationListener(Handler handler) {
        this.uiHandler = handler;
    }

    /**
     * 传感器数值发生改变时调用
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        float x = -values[0], y = -values[1], z = -values[2];
        int orientation = -1;
        // Tilt counts when the in-plane gravity is at least half the z component, since 4(x²+y²) ≥
        // z².
        boolean isScreenRotated = (x * x + y * y) * 4 >= z * z;
        if (isScreenRotated) {
            // Converts radians to degrees. For example, raw values (-9.8, 0, 0) give x = 9.8 and y
            // = 0, so atan2 is 0 and orientation is 90.
            orientation = 90 - Math.round((float) Math.atan2(-y, x) * 57.29578f);
            while (orientation >= 360) {
                orientation -= 360;
            }
            while (orientation < 0) {
                orientation += 360;
            }
        }
        
        // 方向值为0-360（无法判断时为-1），交给handler处理
        if (uiHandler != null) {
            uiHandler.obtainMessage(888, orientation, 0).sendToTarget();
        }
    }

    /**
     * 传感器精度发生改变时调用
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

}
