/*
 * Stand-in for the social network SDK's SessionState (com.facebook). The served SDK needs its
 * vendor's servers and app, which can't be had here.
 */
package com.facebook;

/**
 * The state of a Session.
 */
public enum SessionState {
	CREATED, OPENED, CLOSED;

	public boolean isOpened() {
		return this == OPENED;
	}

	public boolean isClosed() {
		return this == CLOSED;
	}
}
