/*
 * Watches the accelerometer during a recording and stops the recording when the phone is shaken,
 * if the shake option is on. A record start event registers the listener and resets the filter
 * state, and a record stop event unregisters it. Each reading updates a smoothed change in
 * acceleration magnitude, and a value above the threshold sends the stop broadcast that
 * RecordServer handles.
 */
package com.evdario.screenrec.record;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.evdario.screenrec.event.EventRecord;
import com.evdario.screenrec.event.EventServer;
import com.evdario.screenrec.setting.SettingRecord3;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecordShake {

    private static final int PERIOD = SensorManager.SENSOR_DELAY_NORMAL;

    @SuppressLint("StaticFieldLeak")
    private static Context _context;

    private static float _accel_gravity;
    private static float _accel;

    private static Sensor _sensor;
    private static SensorManager _manager;

    public static void init(Application application) {
        // context
        _context = application;
        // sensor
        _manager = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);
        // Without a sensor manager or an accelerometer the sensor stays null, and start then does
        // nothing.
        _sensor = _manager != null ? _manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) : null;
        // event
        EventServer.register(onEvent);
    }

    public static boolean isActive() {
        return _sensor != null;
    }

    private static void start() {
        if (_sensor != null) {
            if (SettingRecord3.hasValue(SettingRecord3.VALUE.SHAKE)) {
                _manager.registerListener(onSensor, _sensor, PERIOD);
                // Starting from Earth gravity gives a delta near zero on the first reading while
                // the phone is at rest.
                _accel_gravity = SensorManager.GRAVITY_EARTH;
                _accel = 0.0f;
            }
        }
    }

    private static void stop() {
        // This runs on every recording stop, whether or not the shake listener was registered.
        _manager.unregisterListener(onSensor);
    }

    private static void period(float ax, float ay, float az) {
        final float previous = _accel_gravity;
        // current is the magnitude of the reading; _accel_gravity holds the previous reading's
        // magnitude, not a fixed gravity.
        final float current = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        final float delta = current - previous;
        // The previous change decays by 0.9 and the new delta is added; at rest the magnitude
        // stays near 9.81, so the delta is about 0 and the change shrinks, while a jolt to 25
        // gives a delta near 15.2, which exceeds 12 and stops the recording.
        final float change = _accel * 0.9f + delta;
        if (change > ACCEL.SHAKE) {
            // Once the recording stops, its stop event unregisters this listener;
            // RecordServer.stop returns early if a second broadcast arrives first.
            _context.sendBroadcast(new Intent(RecordServer.ACTION_STOP));
        }
        _accel_gravity = current;
        _accel = change;
    }

    private static final class ACCEL {
        /**
         * The threshold is compared with the smoothed change, in the accelerometer's units of
         * m/s².
         */
        static final float SHAKE = 12.0f;
    }

    /* sensor event */

    private static final SensorEventListener onSensor = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent e) {
            if (e.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                period(e.values[0], e.values[1], e.values[2]);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor s, int a) {
            // Ignored
        }
    };

    /* event code */

    private static final Object onEvent = new Object() {

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(EventRecord.Start event) {
            // EventRecord.Start
            start();
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(EventRecord.Stop event) {
            // EventRecord.Stop
            stop();
        }
    };
}
