/*
 * Plain holder pairing a raw resource id with a display title; the adapter reads both when it
 * binds each row.
 */
package com.miritro.javafile;

/**
 * One bundled ringtone: its raw resource id and the title shown in the list.
 */
public class RingtoneDetails {

	private int ringtoneid;
	private String title;

	public int getRingtoneid() {
		return ringtoneid;
	}

	public void setRingtoneid(int ringtoneid) {
		this.ringtoneid = ringtoneid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
