package com.talnelix;

/**
 * Notified by the age check dialog's OK handler when the check finishes.
 */
public interface AgeCheck$CheckCompleteListener{
	public void onAgeCheckComplete();

}
