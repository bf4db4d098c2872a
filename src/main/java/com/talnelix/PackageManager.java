package com.talnelix;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Installs content packages into the packages directory (the app's files directory, as
 * SceneGraph.getUIPackagesDirectory reports), either from a bundled asset or from a server.
 */
public class PackageManager {

	/**
	 * Copies the asset into the packages directory under packageName.
	 */
	public static void installPackage(Context context, String assetName, String packageName) throws IOException {
		copy(context.getAssets().open(assetName), new File(context.getFilesDir(), packageName));
	}

	/**
	 * Fetches baseUrl/zapname into the packages directory under zapname. A copy there that is
	 * younger than updateFrequency seconds is kept as it is.
	 */
	public static void installPackage(Context context, String baseUrl, String zapname, int updateFrequency) throws IOException {
		File destination = new File(context.getFilesDir(), zapname);
		if (destination.exists() && System.currentTimeMillis() - destination.lastModified() < updateFrequency * 1000L) {
			return;
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + "/" + zapname).openConnection();
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("Unable to fetch " + zapname + ": HTTP " + connection.getResponseCode());
			}
			copy(connection.getInputStream(), destination);
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Writes to a temporary file first, so a failed copy leaves any earlier package in place.
	 * Closes the input stream.
	 */
	private static void copy(InputStream in, File destination) throws IOException {
		destination.getParentFile().mkdirs();
		File partial = new File(destination.getPath() + ".part");
		OutputStream out = new FileOutputStream(partial);
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			out.close();
			in.close();
		}
		if (!partial.renameTo(destination)) {
			partial.delete();
			throw new IOException("Unable to install " + destination);
		}
	}
}
