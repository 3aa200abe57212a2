package com.fenletia.piclock;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/** Accelerometer listener that reports a shake of the device. */
public class ShakeEventListener implements SensorEventListener {
	/** Acceleration, in multiples of gravity, that counts as a shake. */
	private static final float SHAKE_THRESHOLD_GRAVITY = 2.5f;
	/** Shakes closer together than this (ns) are reported once. */
	private static final long SHAKE_GAP_NS = 500_000_000L;

	private OnShakeListener mShakeListener;
	private long mLastShake = Long.MIN_VALUE;

	public interface OnShakeListener {
		void onShake();
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor != null && event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) return;
		float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
		float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
		float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
		if (Math.sqrt(gX * gX + gY * gY + gZ * gZ) < SHAKE_THRESHOLD_GRAVITY) return;
		if (mLastShake != Long.MIN_VALUE && event.timestamp - mLastShake < SHAKE_GAP_NS) return;
		mLastShake = event.timestamp;
		if (mShakeListener != null) mShakeListener.onShake();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
