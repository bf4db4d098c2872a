/*
 * Forwards device accelerometer and rotation-vector readings to native code, tagging each call
 * with the integer handle given at construction. The start methods look up and register sensors
 * lazily, and the stop methods drop them. A null field means that sensor is off, and
 * onSensorChanged compares against those fields to tell which sensor an event came from. pause
 * unregisters the listener from every sensor at once. resume re-registers only the sensors still
 * held and re-reads the display rotation, which decides how acceleration axes are remapped.
 */
package com.talnelix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

public class AccelerometerManager implements SensorEventListener {
	private Context context=null;
	private SensorManager sensorManager = null;
	/**
	 * Set by resume. It is true when the display is not at rotation 0, or, below Froyo, when the
	 * display is not taller than wide. It picks the axis mapping used in onSensorChanged.
	 */
	private boolean rotated = false;
	private Sensor accelerometer = null;
	private Sensor gyro = null;
	private int handle=0;
	/**
	 * Reused for every rotation-vector event and overwritten in place with a 3x3 matrix, so
	 * supplyGyro receives the same array each time.
	 */
	private float[] rotationMatrix = new float[9];
	
	AccelerometerManager(int nHandle, Activity activity) {
		handle = nHandle;
		context = activity;
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}
	public boolean hasGyro() {
		// Checks for a rotation-vector sensor, which is what startGyro registers, not a raw
		// gyroscope.
		return sensorManager.getSensorList(Sensor.TYPE_ROTATION_VECTOR).size() > 0;
	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor == accelerometer) {

			if (rotated) {
				// When rotated, x and y are swapped with a sign change and z is left as is:
				// readings (1, 2, 3) are sent as (-2, 1, 3).
				supplyAcceleration(handle, event.values[1] * -1.0f, event.values[0] * 1.0f, event.values[2] * 1.0f);
			} else {
				// When not rotated, all three axes are negated: (1, 2, 3) is sent as (-1, -2, -3).
				supplyAcceleration(handle, event.values[0] * -1.0f, event.values[1] * -1.0f, event.values[2] * -1.0f);

			}
		}
		else if (event.sensor == gyro) {

			SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
			supplyGyro(handle, rotationMatrix);
		}
	}

	public void pause() {
		sensorManager.unregisterListener(this);
	}
	/**
	 * A sensor turned off with stopAccelerometer or stopGyro has a null field, so it stays off
	 * after pause and resume.
	 */
	@SuppressLint("NewApi") public void resume() {
		if (accelerometer != null){
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		}
		
		if (gyro != null){
			sensorManager.registerListener(this, gyro, SensorManager.SENSOR_DELAY_GAME);
		}
		
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		rotated = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) ? (display.getRotation() != Surface.ROTATION_0) : !(display.getHeight() > display.getWidth());
	}
	public void startAccelerometer(){
		if (accelerometer == null){
			
			Log.e("ASG","STARTING ACCELEROMETER");
			accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		}
	}
	public void startGyro(){
		if (gyro == null){
			Log.e("ASG","STARTING GYRO");
			gyro = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
			sensorManager.registerListener(this, gyro, SensorManager.SENSOR_DELAY_GAME);
		}
	}
	public void stopAccelerometer(){
		if (accelerometer != null){
			Log.e("ASG","STOPPING ACCELEROMETER");
			sensorManager.unregisterListener(this,accelerometer);
			accelerometer = null;
		}
	}
	public void stopGyro(){
		if (gyro != null){
			Log.e("ASG","STOPPING GYRO");
			sensorManager.unregisterListener(this,gyro);
			gyro = null;
		}
	}
	public native void supplyAcceleration(int handle, float x, float y, float z);
	public native void supplyGyro(int handle, float[] matrix);
}
