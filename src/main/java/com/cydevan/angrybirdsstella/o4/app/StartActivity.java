/*
 * Unpacks two bundled zip archives on first launch, then opens App. onCreate goes straight to App
 * when neither archive asset exists or when the stored flag is set. Otherwise it shows a
 * non-cancelable progress dialog and starts a worker that extracts one archive under the app's
 * data directory and the other onto external storage. The worker's empty message reaches mHandler
 * on the main thread, which reads unpackFailed, stores the flag and opens App.
 */
package com.cydevan.angrybirdsstella.o4.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.cydevan.fusion.App;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class StartActivity extends Activity {
	private ProgressDialog progressDialog;

	private String fileName = "ccdata";
	private String key = "state";
	private String noticeTitle = "游戏提示";
	private String noticeMsg = "第一次进入需要解压数据，请稍后...";

	private boolean once = false;
	// Set by the worker when an archive entry could not be unpacked.
	private boolean unpackFailed = false;

	/**
	 * Placeholders that getPath replaces with the data root, the external storage root and the
	 * package name.
	 */
	private String dataDirToken = "$$Da";
	private String sdcardToken = "$$Sd";
	private String pack = "$$pack";

	private String assetsData = "data.cfbe";
	private String assetsObb = "obb.cfbe";

	/**
	 * Runs on the main thread after the worker returns. It stores the flag before leaving for App,
	 * true only if every entry was unpacked, so later launches skip extraction or retry it.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SharedPreferences sp = getSharedPreferences(fileName,
					MODE_PRIVATE);
			Editor editor = sp.edit();
			editor.putBoolean(key, !unpackFailed);
			editor.commit();
			startWelcome();
		};
	};

	private void startWelcome() {
		Intent intent = new Intent(StartActivity.this, App.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			String[] files = getAssets().list("");
			List<String> fileList = Arrays.asList(files);
			// Extraction runs when either archive is present; a missing one then fails at open in
			// copyfile, where the error is caught without setting unpackFailed.
			if (!fileList.contains(assetsData)&&!fileList.contains(assetsObb)) {
				startWelcome();
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		SharedPreferences sp = getSharedPreferences(fileName, MODE_PRIVATE);
		// The flag stays false until the handler stores true, which it does only when no entry
		// failed.
		once = sp.getBoolean(key, false);

		if (once) {
			startWelcome();
		} else {
			progressDialog = new ProgressDialog(StartActivity.this);
			progressDialog.setProgress(0);
			progressDialog.setProgress(1);
			progressDialog.setTitle(noticeTitle);
			progressDialog.setMessage(noticeMsg);
			progressDialog.setCancelable(false);
			progressDialog.show();
			// Extraction runs off the main thread; mHandler was built on it, so the message sent
			// afterwards is handled there.
			new Thread() {
				public void run() {
					super.run();
					ccplaydata();
					Message msg = new Message();
					mHandler.sendMessage(msg);
				};
			}.start();

		}

	}

	/**
	 * Replaces each placeholder in turn; for example "$$Da/$$pack/" becomes "/data/data/" plus the
	 * package name plus "/", and "$$Sd/" becomes the external storage path plus "/".
	 */
	public String getPath(String path) {
		String p = path.replace(dataDirToken, "/data/data");
		p = p.replace(sdcardToken, Environment.getExternalStorageDirectory()
				.toString());
		p = p.replace(pack, getPackageName());
		return p;
	}

	private void ccplaydata() {
		copyfile(dataDirToken + "/" + pack + "/", assetsData);
		copyfile(sdcardToken + "/", assetsObb);
	}

	private void copyfile(String to, String from) {
		AssetManager assetManager = getAssets();

		String destPath = getPath(to);
		File destination = new File(destPath);
		if (!destination.exists()) {
			destination.mkdirs();
		}

		try {
			InputStream stream = assetManager.open(from);
			ZipInputStream zipStream = new ZipInputStream(stream);

			try {
				ZipEntry zipEntry;
				while ((zipEntry = zipStream.getNextEntry()) != null) {
					File file = new File(destPath + zipEntry.getName());
					// Paths that already exist are skipped, so a repeat run after a failure only
					// writes what is missing.
					if (!file.exists()) {
						if (zipEntry.isDirectory()) {
							file.mkdirs();
						} else {

							byte[] buffer = new byte[2048];
							// Missing parent directories are created here so a file entry does not
							// depend on a directory entry coming first.
							File parent = new File(file.getParent());
							if (!parent.exists()) {
								parent.mkdirs();
							}

							BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
									new FileOutputStream(file), 2048);
							try {
								int readByte = 0;
								// read returns -1 at the end of the current entry, not of the
								// archive; getNextEntry then moves on to the next one.
								while ((readByte = zipStream.read(buffer, 0, 2048)) != -1) {
									bufferedOutputStream.write(buffer, 0, readByte);
								}

								bufferedOutputStream.flush();
							} catch (IOException e) {
								// A partly written file would be kept by the retry, so it goes.
								file.delete();
								throw e;
							} finally {
								bufferedOutputStream.close();
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure ends this archive's loop and leaves the remaining entries unwritten,
				// and the handler then stores false so the next launch retries.
				unpackFailed = true;
			} finally {
				zipStream.close();
			}
		}

		catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

}
