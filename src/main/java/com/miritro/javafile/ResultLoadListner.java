/*
 * Callback through which the background loader hands the loaded ringtone entries to its host.
 */
package com.miritro.javafile;

/**
 * Implemented by the activity that hosts LoadRingtonThread; receives the loaded ringtones on the UI
 * thread.
 */
public interface ResultLoadListner {

	void onResultLoad(RingtoneDetails... values);
}
