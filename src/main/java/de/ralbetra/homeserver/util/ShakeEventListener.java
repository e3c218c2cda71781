/*
 * Counts strong accelerometer readings and calls onShake once three of them fall within the time
 * limits. The counters and last axis values live in fields, so the instance carries state from one
 * reading to the next.
 */
package de.ralbetra.homeserver.util;

import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.Sensor;

/**
 * Tells its listener when the accelerometer sees the device shaken: a few strong movements in
 * different directions within a short time.
 */
public class ShakeEventListener implements SensorEventListener {

    public interface OnShakeListener {
        void onShake();
    }

    /** Acceleration beyond gravity, in m/s², that counts as a movement. */
    private static final float MIN_FORCE = 10f;

    /** Movements in a changed direction that make a shake. */
    private static final int MIN_DIRECTION_CHANGES = 3;

    /** Longest pause between two movements of one shake, and whole duration of a shake, in ms. */
    private static final long MAX_PAUSE = 200;

    private static final long MAX_TOTAL_DURATION = 400;

    private OnShakeListener listener;

    private long firstMovementTime;

    private long lastMovementTime;

    private int directionChanges;

    private float lastX;

    private float lastY;

    private float lastZ;

    public void setOnShakeListener(OnShakeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        final float x = event.values[0];
        final float y = event.values[1];
        final float z = event.values[2];
        // Force is the change in the sum of the three axes, not in the vector length: going from a
        // resting sum of 9.8 to x 12, y 0 and z 9.8 gives 12, which counts. The very first reading
        // compares against zeros.
        final float force = Math.abs(x + y + z - lastX - lastY - lastZ);
        lastX = x;
        lastY = y;
        lastZ = z;
        if (force < MIN_FORCE) {
            return;
        }
        final long now = System.currentTimeMillis();
        // A series restarts when none is running or when more than MAX_PAUSE has passed since the
        // last strong reading.
        if (directionChanges == 0 || now - lastMovementTime > MAX_PAUSE) {
            firstMovementTime = now;
            directionChanges = 0;
        }
        lastMovementTime = now;
        // Every reading at or above MIN_FORCE adds one here.
        directionChanges++;
        // Strong readings at 0, 150 and 300 ms fire, since no pause exceeds 200 and the span of
        // 300 stays within 400; the counter then resets, so the next shake needs three new
        // readings.
        if (directionChanges >= MIN_DIRECTION_CHANGES && now - firstMovementTime <= MAX_TOTAL_DURATION) {
            directionChanges = 0;
            if (listener != null) {
                listener.onShake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
