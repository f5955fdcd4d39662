/*
 * Accelerometer listener that turns readings into a shake intensity stored in the activity's
 * fields, dispatching an event on each reading while the intensity is above 3.
 */
package com.lorvinia.mcd.activities.base;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import app.events.ListenerRegistry;

class ShakeSensorListener implements SensorEventListener {

    final BaseActivity base;

    ShakeSensorListener(BaseActivity base) {
        this.base = base;
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy){

    }

    @Override
    public void onSensorChanged(SensorEvent event){
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        base.previousAcceleration = base.acceleration;
        // Computes the magnitude of the acceleration vector. Each reading keeps 90% of the old
        // intensity and adds the change, so a jump from 9.8 to 13.8 with intensity 0 gives 4,
        // which is above 3 and dispatches.
        base.acceleration = (float) Math.sqrt((double) ((x * x) + (y * y) + (z * z)));
        float delta = base.acceleration - base.previousAcceleration;
        base.shakeIntensity = (base.shakeIntensity * 0.9f) + delta;
        if (base.shakeIntensity > 3.0f) {
            ListenerRegistry.dispatch("shakeranteCellulare", (String) null);
        }
    }
}
