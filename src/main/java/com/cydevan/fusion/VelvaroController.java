package com.cydevan.fusion;

import android.content.Intent;
import android.util.Log;

import com.velvaro.VelvaroEmbed;

/**
 * Static helpers over VelvaroEmbed that both use the activity held by Globals.
 */
public class VelvaroController {
	private VelvaroController(){
		
	}
	public static boolean isSupported() {
		Log.d("VelvaroController","isSupported");
		return VelvaroEmbed.isCompatible(Globals.getActivity());
	}

	/**
	 * Opens whichever activity class VelvaroEmbed reports for showing the scene graph.
	 */
	public static void startComponent() {
		Intent intent = new Intent(Globals.getActivity(),
		VelvaroEmbed.getZapcodeClassForIntent());
		Globals.getActivity().startActivity(intent);
	}
}
