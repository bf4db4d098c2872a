/*
 * Routes each audio call by the bSfx flag: true goes to SoundPoolAudio and false goes to
 * MediaPlayerAudio. A handle from getAudioResource belongs to the backend that produced it, so
 * later calls for that handle must pass the same bSfx value. onPause and onResume go to both
 * backends.
 */
package com.talnelix;

import android.util.Log;

public class AudioManager {

	private SoundPoolAudio soundPoolAudio = null;
	private MediaPlayerAudio mediaAudio = null;

	public AudioManager() {
		soundPoolAudio = new SoundPoolAudio(this);
		mediaAudio = new MediaPlayerAudio(this);

	}
	public void deleteAudioResource(int n, boolean bSfx) {
		Log.e("ASG", "AUDIO DESTRUCTION");
		if (bSfx == true) {
			soundPoolAudio.delete(n);
		} else {
			mediaAudio.delete(n);
		}

	}
	public int getAudioResource(String s, boolean bSfx) {
		Log.e("ASG", "AUDIO CONSTRUCTION");
		return bSfx ? soundPoolAudio.load(s) : mediaAudio.load(s);
	}
	public void onPause() {
		soundPoolAudio.pause();
		mediaAudio.pause();

	}
	public void onResume() {
		soundPoolAudio.resume();
		mediaAudio.resume();
	}
	/**
	 * This always goes to the media backend, since there is no bSfx parameter to choose with.
	 */
	public void pauseAudioResource(int n) {
		mediaAudio.pause(n);
	}
	/**
	 * Sound-effect handles are ignored here, as they are in resumeResourceAudioResource and
	 * setVolume.
	 */
	public void pauseResourceAudioResource(int n, boolean bSfx) {
		if (bSfx == false) {
			mediaAudio.pauseResource(n);
		}
	}
	public void playAudioResource(int n, boolean bSfx) {
		if (bSfx == true) {
			soundPoolAudio.play(n);
		} else {
			mediaAudio.play(n);
		}

	}
	public void restartAudioResource(int n, boolean bSfx) {
		if (bSfx == true) {
			soundPoolAudio.restart(n);
		} else {
			mediaAudio.restart(n);
		}
	}
	public void resumeResourceAudioResource(int n, boolean bSfx) {
		if (bSfx == false) {
			mediaAudio.resumeResource(n);
		}
	}
	public void setVolume(int n, boolean bSfx, float left, float right) {
		if (bSfx == false) {
			mediaAudio.setVolume(n, left, right);
		}
	}
}
