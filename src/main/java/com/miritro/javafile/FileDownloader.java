package com.miritro.javafile;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.AssetFileDescriptor;
import android.os.Environment;
import android.os.SystemClock;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.werner.appsoundboard.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Copies one raw resource to the root of external storage under a time-based name, showing a
 * progress dialog, then opens SettingDialog for the copied file. Each instance is meant for one
 * copy because the counters are never reset.
 */
public class FileDownloader {

	ProgressBar progressBar;
	TextView cur_val;

	int downloadedSize = 0;
	int totalSize = 0;
	Dialog dialog;

	String downloadedFileName;
	Activity activity;
	String localStoreFilePath;
	/** raw resource id of the file copied to the sd-card */
	int dwnload_file_id;

	public FileDownloader(Activity context, int file_id) {
		this.activity = context;
		this.dwnload_file_id = file_id;
	}

	/**
	 * Must be called on the UI thread. showProgress runs first so that the dialog, progressBar and
	 * cur_val exist before the worker thread posts updates that use them.
	 */
	public void startDownload() {
		// call showProgress method
		showProgress(dwnload_file_id);
		// start a new Thread to download file
		new Thread(new Runnable() {
			@Override
			public void run() {
				downloadFile();
			}
		}).start();
	}

	/** Copies the raw resource to the sd-card **/
	void downloadFile() {
		try {
			// Runs on the worker thread. Every UI change below goes through runOnUiThread.
			File SDCardRoot = Environment.getExternalStorageDirectory();
			// generate a unique, time based file name
			downloadedFileName = "tone" + SystemClock.elapsedRealtime() + ".mp3";
			// create a new file, to save downloaded file
			File file = new File(SDCardRoot, downloadedFileName);
			// Kept in a field because the UI runnable that opens SettingDialog reads it after the
			// loop.
			localStoreFilePath = file.getAbsolutePath();

			FileOutputStream fileOutput = new FileOutputStream(file);
			// Stream used for reading the data from the raw resource
			InputStream inputStream = activity.getResources().openRawResource(dwnload_file_id);

			// A plain InputStream gives no length, so the size comes from the resource's file
			// descriptor.
			AssetFileDescriptor sampleFD = activity.getResources().openRawResourceFd(dwnload_file_id);

			// this is the total size of the file which we are downloading
			totalSize = (int) sampleFD.getLength();
			sampleFD.close();

			activity.runOnUiThread(new Runnable() {
				public void run() {
					progressBar.setMax(totalSize);
				}
			});

			// create a buffer...
			byte[] buffer = new byte[1024];
			int bufferLength = 0;

			// read returns -1 at end of stream, which ends the loop.
			while ((bufferLength = inputStream.read(buffer)) > 0) {
				fileOutput.write(buffer, 0, bufferLength);
				// The posted runnables read this field when they run, not when they are posted, so
				// a label can already show a later count.
				downloadedSize += bufferLength;
				// update the progressbar //
				activity.runOnUiThread(new Runnable() {
					public void run() {
						progressBar.setProgress(downloadedSize);
						// Example: 51200 of 204800 bytes gives 25.0, shown as "Downloaded 50KB /
						// 200KB (25%)". The KB figures are truncated by integer division.
						float per = ((float) downloadedSize / totalSize) * 100;
						cur_val.setText("Downloaded " + downloadedSize / 1024
								+ "KB / " + totalSize / 1024 + "KB (" + (int) per + "%)");
					}
				});
			}
			// close the streams when complete //
			fileOutput.close();
			inputStream.close();

			// dismiss the dialog after the file was downloaded
			activity.runOnUiThread(new Runnable() {
				// Only runs after the whole copy and the close succeeded, so the path handed to
				// SettingDialog is complete.
				public void run() {
					dialog.dismiss();
					new SettingDialog(activity,localStoreFilePath).showDialog();
				}
			});

		} catch (Exception e) {
			// Any failure in the copy ends up here and is shown as a toast.
			showError("Error : Please check your internet connection " + e);
		}
	}

	/** Displays the error occured during downloading file(if any) and closes the progress dialog ***/
	void showError(final String err) {
		// Posted to the UI thread because downloadFile calls this from the worker thread.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				dialog.dismiss();
				Toast
						.makeText(activity,err,Toast.LENGTH_LONG)
						.show();
			}
		});
	}

	/** Shows the download progress dialog **/
	void showProgress(int file_id) {
		dialog = new Dialog(activity);
		// Window features must be requested before setContentView, or Android throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.myprogressdialog);
		dialog.setTitle("Download Progress");
		// Not cancelable, so only the worker dismisses it, when the copy ends or fails.
		dialog.setCancelable(false);
		TextView text = dialog.findViewById(R.id.tv1);
		text.setText("Downloading... ");
		cur_val = dialog.findViewById(R.id.cur_pg_tv);
		cur_val.setText("Starting download...");
		dialog.show();
		progressBar = dialog.findViewById(R.id.progress_bar);
		progressBar.setProgress(0);
		progressBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.green_progress));
	}
}
