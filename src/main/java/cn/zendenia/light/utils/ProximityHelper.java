/*
 * Takes one proximity reading and reports it once. start registers a listener at the fastest rate
 * and schedules a 200 ms timeout on WindowUtils.handler. Whichever comes first (a sensor event,
 * the timeout, or no sensor at all) passes through doCallback, which calls back and unregisters
 * the listener. The flag is never reset, so an instance answers only one start.
 */
package cn.zendenia.light.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.concurrent.atomic.AtomicBoolean;

public class ProximityHelper {
    private Callback callback;
    private SensorManager sensorManager;
    private AtomicBoolean called = new AtomicBoolean(false);

    private SensorEventListener listener;

    public ProximityHelper(Context context, Callback callback) {
        this.callback = callback;
        this.sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);

        this.listener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent sensorEvent) {
                try {
                    // values[0] is the distance reading; exceptions from the callback are
                    // swallowed.
                    doCallback(sensorEvent.values[0]);
                } catch (Exception ignored) {

                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int i) {

            }
        };
    }

    public void start(){
        // Prefers the non-wake-up proximity sensor, then falls back to the default one.
        Sensor proximity = this.sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY, false);
        if (proximity == null) {
            proximity = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }
        if (proximity == null) {
            // Reports 1f at once, the same value the timeout uses.
            this.doCallback(1f);
            return;
        }

        sensorManager.registerListener(this.listener, proximity, SensorManager.SENSOR_DELAY_FASTEST);

        // Once the sensor has answered, this timeout's call does nothing.
        WindowUtils.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                doCallback(1f);
            }
        }, 200);
    }

    private void doCallback(float distance){
        // compareAndSet lets only the first of the sensor thread and the handler call back.
        if (called.compareAndSet(false, true)){
            callback.onProximity(distance);
            sensorManager.unregisterListener(this.listener);
        }
    }

    public interface Callback{
        void onProximity(float distance);
    }
}
