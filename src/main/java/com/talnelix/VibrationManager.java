/*
 * Gets the vibrator through SceneGraph's stored context, so SceneGraph.initialize must run first;
 * vibrate buzzes for 500 ms when a vibrator was found.
 */
package com.talnelix;

import android.content.Context;
import android.os.Vibrator;

public class VibrationManager
{
	private Vibrator vibrator = null;
	
	public VibrationManager()
	{
		this.vibrator = (Vibrator)SceneGraph.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	public void vibrate()
	{
		if(this.vibrator != null)
		{
			this.vibrator.vibrate(500);
		}
	}
}
