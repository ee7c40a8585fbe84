/*
 * Turns accelerometer readings into shake callbacks. onResume registers this object for the
 * default accelerometer and onPause unregisters it, so the host calls them in pairs from its own
 * lifecycle. Any sensor event whose absolute value on any axis exceeds the threshold calls the
 * listener.
 */
package com.pridavio.rrhl.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇：监听加速度传感器，晃动够大时回调 OnShakeListener。
 * 在 onResume 中注册，在 onPause 中注销。
 */
public class ShakeUtils implements SensorEventListener {

	/** 任一方向的加速度超过这个值（m/s²）算作一次摇动 */
	private static final float SHAKE_THRESHOLD = 15f;

	public interface OnShakeListener {
		void onShake();
	}

	private SensorManager mSensorManager;
	private OnShakeListener mOnShakeListener;
	private boolean mShaking = false;

	public ShakeUtils(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mOnShakeListener = listener;
	}

	public boolean isShaking() {
		return mShaking;
	}

	public void setShaking(boolean shaking) {
		mShaking = shaking;
	}

	public void onResume() {
		Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
	}

	public void onPause() {
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Absolute values make a jolt in either direction count the same; a phone at rest reads
		// about 9.8 from gravity, which stays below the threshold.
		float x = Math.abs(event.values[0]);
		float y = Math.abs(event.values[1]);
		float z = Math.abs(event.values[2]);
		// There is no debounce, so one shake spanning several events can call the listener several
		// times in a row.
		if ((x > SHAKE_THRESHOLD || y > SHAKE_THRESHOLD || z > SHAKE_THRESHOLD) && mOnShakeListener != null) {
			mOnShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
