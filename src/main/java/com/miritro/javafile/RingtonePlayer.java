/*
 * Each startPlaying call creates and starts its own MediaPlayer for the raw resource, with this
 * object as its completion listener. Sounds may overlap, and each player is released once it
 * finishes.
 */
package com.miritro.javafile;

import android.app.Activity;
import android.media.MediaPlayer;

/**
 * Plays one raw resource and frees the player when it has played.
 */
public class RingtonePlayer implements MediaPlayer.OnCompletionListener {

	private int rawId;
	private Activity activity;

	public RingtonePlayer(int rawId, Activity activity) {
		this.rawId = rawId;
		this.activity = activity;
	}

	public void startPlaying() {
		MediaPlayer mediaPlayer = MediaPlayer.create(activity, rawId);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mp.release();
	}
}
