package com.miritro.javafile;

import android.app.Activity;
import android.view.View;

import com.werner.appsoundboard.R;

/**
 * Click handler for one list row's buttons. rawId is the row's raw resource id.
 */
public class ListviewBtnClickListner implements View.OnClickListener {
	
	/** Activity instance **/
	Activity activity;
	int rawId;
	int position;
	private RingtonePlayer player;

	/**** Declare Constructor ****/
	public ListviewBtnClickListner(int rawId, int position,
			Activity activity) {
		this.position = position;
		this.activity = activity;
		this.rawId = rawId;
	}

	/*** Plays or saves the ringtone depending on the clicked button ***/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_play1:
			player = new RingtonePlayer(this.rawId, this.activity);
			player.startPlaying();
			break;
		case R.id.btn_setting1:
			// A new downloader per click, so its size counters start at zero.
			FileDownloader downloader = new FileDownloader(activity, this.rawId);
			downloader.startDownload();
			break;
		default:
			break;
		}
	}
}
