/*
 * Picks an EGL config for a GLSurfaceView by trying four requirement sets in order, each needing
 * at least 8 red bits. The order is 24-bit depth with no stencil, 24-bit depth with any stencil,
 * then the same two with 16-bit depth. Within each set the first config in the driver's order that
 * fits is taken, not the best one.
 */
package com.talnelix;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * A config chooser class that prefers configs with a bigger depth.
 */
public class ConfigChooser implements GLSurfaceView.EGLConfigChooser {
	/**
	 * Queries the config count first, then fetches an array of that size. Depth and red size are
	 * minimums. A stencilSize of -1 accepts any stencil; any other value must match exactly.
	 * Returns null when no config fits.
	 */
	private EGLConfig findConfig(EGL10 egl, EGLDisplay display, int depthSize, int colorSize, int stencilSize) {
		// Get the number of available configurations
		int[] numConfig = new int[1];
		egl.eglGetConfigs(display, null, 0, numConfig);
		// Get all the available configurations
		int[] value = new int[1];
		EGLConfig[] rgConfig = new EGLConfig[numConfig[0]];
		egl.eglGetConfigs(display, rgConfig, numConfig[0], value);
		for (int i = 0; i < numConfig[0]; i++) {
			int[] valueDepth = new int[1];
			int[] valueColor = new int[1];
			int[] valueStencil = new int[1];
			egl.eglGetConfigAttrib(display, rgConfig[i], EGL10.EGL_DEPTH_SIZE, valueDepth);
			// Only the red channel size stands in for the colour size; green, blue and alpha are
			// not checked.
			egl.eglGetConfigAttrib(display, rgConfig[i], EGL10.EGL_RED_SIZE, valueColor);
			egl.eglGetConfigAttrib(display, rgConfig[i], EGL10.EGL_STENCIL_SIZE, valueStencil);
			Log.e("ASG", "Depth: " + valueDepth[0] + " Color: " + valueColor[0] + " Stencil: " + valueStencil[0]);

			if (stencilSize == -1) {
				if (valueDepth[0] >= depthSize && valueColor[0] >= colorSize) { return rgConfig[i]; }
			} else {
				if (valueDepth[0] >= depthSize && valueColor[0] >= colorSize && valueStencil[0] == stencilSize) { return rgConfig[i]; }

			}
		}

		return null;
	}

	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		EGLConfig config = findConfig(egl, display, 24, 8, 0);
		if (config == null) {
			config = findConfig(egl, display, 24, 8, -1);
			if (config == null) {
				config = findConfig(egl, display, 16, 8, 0);
				if (config == null) {
					config = findConfig(egl, display, 16, 8, -1);
					// All four passes found nothing, so the chooser returns null.
					if (config == null) { return null; }
				}
			}

		}
		return config;
	}

}
