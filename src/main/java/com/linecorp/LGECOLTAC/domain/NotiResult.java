/*
 * Holds one push message's payload and track id so the plug-in can pass them on as JSON. Apart
 * from the setters, only toString reads them, for logging.
 */
package com.linecorp.LGECOLTAC.domain;

/**
 * One push message as NPushIntentService hands it to the plug-in: the payload and the track id.
 * Either may stay null when the message did not carry it.
 */
public class NotiResult {
	private String payload;
	private String trackId;

	public void setPayload(String payload) {
		this.payload = payload;
	}

	public void setTrackId(String trackId) {
		this.trackId = trackId;
	}

	@Override
	public String toString() {
		return "payload:" + payload + ", trackId:" + trackId;
	}
}
