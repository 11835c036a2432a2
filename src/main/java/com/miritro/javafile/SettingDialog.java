/*
 * Shows a list dialog of options read from the setting_dialog string array and acts on the chosen
 * one for the audio file at filePath. It can register that file in MediaStore and make it the
 * default ringtone, alarm or notification, open the system contact picker, or share it through a
 * chooser. The path lives in a static field that the constructor overwrites, and any of these
 * actions can read it. A caller builds the object and then calls showDialog, and the dialog closes
 * after any item is tapped.
 */
package com.miritro.javafile;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.werner.appsoundboard.R;

import java.io.File;

public class SettingDialog implements AdapterView.OnItemClickListener{

	/**
	 * Request code for the contact pick; the activity that started the picker gets the result in
	 * its onActivityResult with this code.
	 */
	public static final int CONTACT_CHOOSER_ACTIVITY_CODE = 73729;
	/**
	 * Static, so each new SettingDialog replaces the path for every instance, and all actions use
	 * the path passed to the most recent constructor.
	 */
	public static String filePath;
	private Activity act;
	private Dialog dialog;
	private String[] optionArray;

	/**
	 * The dialog is created here but not shown; showDialog must be called to give it content and
	 * display it.
	 */
	public SettingDialog(Activity act, String filePath) {
		this.act = act;
		SettingDialog.filePath = filePath;
		dialog = new Dialog(act);
		dialog.setTitle("Save As a");
	}

	public void showDialog() {
		dialog.setContentView(R.layout.layout_listview);
		ListView optionListView = dialog.findViewById(R.id.main_grid_view);
		optionArray = act.getResources().getStringArray(R.array.setting_dialog);
		optionListView.setAdapter(new ArrayAdapter<String>(act,
				android.R.layout.simple_list_item_1, optionArray));
		optionListView.setOnItemClickListener(this);
		optionListView.setBackgroundColor(Color.WHITE);
		dialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions map to actions by index: 0 ringtone, 1 alarm, 2 notification, 3 contact
		// picker, 4 share, and any other position does nothing.
		switch (position) {
		case 0:
			useToneAs(true,false,false);
			break;
		case 1:
			useToneAs(false,false,true);
			break;
		case 2:
			useToneAs(false,true,false);
			break;
		case 3:
			contactRingtone();
			break;
		case 4:
			shareRingtone();
			break;
		default:
			break;
		}
		// Runs after every branch, including unknown positions, so each tap closes the dialog.
		dialog.dismiss();
	}

	/**
	 * This method is used for sharing Audio file which is downloaded on SD
	 * Card.
	 */
	public void shareRingtone() {
		File share_file = new File(filePath);

		// Builds a file uri from the path with no existence check, unlike useToneAs.
		Uri audio_path = Uri.fromFile(share_file);

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("audio/*");
		intent.putExtra(Intent.EXTRA_STREAM, audio_path);
		act.startActivity(Intent.createChooser(intent, "Share Via"));
	}

	/**
	 * Opens the contact picker so the downloaded file can be assigned
	 * to a specific contact.
	 */
	public void contactRingtone() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("vnd.android.cursor.dir/contact");
		act.startActivityForResult(intent, CONTACT_CHOOSER_ACTIVITY_CODE);
	}

	/**
	 * This method is used to set downloaded file as ringtone/notification/alarm
	 */
	public void useToneAs(boolean ring,boolean notify, boolean alarm) {

		File toneFile = new File(filePath);

		if (toneFile.exists()) {
			ContentValues content = new ContentValues();
			content.put(MediaStore.MediaColumns.DATA, toneFile.getAbsolutePath());
			content.put(MediaStore.MediaColumns.TITLE, "ring");
			content.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
			content.put(MediaStore.MediaColumns.SIZE, toneFile.length());
			content.put(MediaStore.Audio.Media.ARTIST, "tone" + SystemClock.elapsedRealtime());
			// The row is marked as ringtone, notification and alarm whatever flags are passed; the
			// flags only pick which default is changed below.
			content.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			content.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
			content.put(MediaStore.Audio.Media.IS_ALARM, true);
			content.put(MediaStore.Audio.Media.IS_MUSIC, false);

			Uri uri = MediaStore.Audio.Media.getContentUriForPath(toneFile.getAbsolutePath());

			Uri newUri = act.getContentResolver().insert(uri, content);

			// Failures here are shown as an error toast instead of "Set". A null uri would clear the
			// default tone, so it counts as a failure.
			try {
				if(newUri == null){
					throw new IllegalStateException("MediaStore kept no row for " + toneFile.getAbsolutePath());
				}
				// Only the first true flag is applied, checked as ring, then notify, then alarm;
				// with all three false no default changes and the "Set" toast still shows.
				if(ring){
					RingtoneManager.setActualDefaultRingtoneUri(act,RingtoneManager.TYPE_RINGTONE,newUri);
					Log.i("ring_path",""+toneFile.getAbsolutePath());
				}else if(notify){
					RingtoneManager.setActualDefaultRingtoneUri(act,RingtoneManager.TYPE_NOTIFICATION,newUri);
					Log.i("notification_path",""+toneFile.getAbsolutePath());
				}else if(alarm){
					RingtoneManager.setActualDefaultRingtoneUri(act,RingtoneManager.TYPE_ALARM,newUri);
					Log.i("alarm_path",""+toneFile.getAbsolutePath());
				}
			} catch (Throwable t) {
				t.printStackTrace();
				Toast.makeText(act, "Error : " + t, Toast.LENGTH_SHORT).show();
				return;
			}

			Toast.makeText(act, "Set", Toast.LENGTH_SHORT).show();
		} else {
			Log.i("file path", "" + toneFile.getAbsolutePath());
			Toast.makeText(act, "Error--404", Toast.LENGTH_SHORT).show();
			return;
		}
	}
}
