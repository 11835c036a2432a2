package com.miritro.javafile;

import android.app.Activity;
import android.view.View;

import com.werner.appsoundboard.R;

/**
 * Click handler for one list row's buttons. url holds a raw resource id, not a URL.
 */
public class ListviewBtnClickListner implements View.OnClickListener {
	
	/** Activity instance **/
	Activity activity;
	int url;
	int position;
	private RingtonePlayer player;

	/**** Declare Constructor ****/
	public ListviewBtnClickListner(int mediaUrl, int position,
			Activity activity) {
		this.position = position;
		this.activity = activity;
		this.url = mediaUrl;
	}

	/*** Plays or saves the ringtone depending on the clicked button ***/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_play1:
			player = new RingtonePlayer(this.url, this.activity);
			player.startPlaying();
			break;
		case R.id.btn_setting1:
			// A new downloader per click, so its size counters start at zero.
			FileDownloader downloader = new FileDownloader(activity, this.url);
			downloader.startDownload();
			break;
		default:
			break;
		}
	}
}
