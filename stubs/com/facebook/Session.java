/*
 * Stand-in for the social network SDK's Session (com.facebook). The served SDK needs its vendor's
 * servers and app, which can't be had here: a session opens for the user at once, with no login
 * screen.
 */
package com.facebook;

import android.app.Activity;

/**
 * The user's sign-in to the social network.
 */
public class Session {

	private static Session sActiveSession;

	private SessionState mState = SessionState.CREATED;

	Session() {
	}

	/**
	 * @return the active session; UiLifecycleHelper.onCreate makes one when there is none
	 */
	public static synchronized Session getActiveSession() {
		return sActiveSession;
	}

	static synchronized void setActiveSession(Session session) {
		sActiveSession = session;
	}

	/**
	 * Opens the active session, or a new one made active when it is missing or closed, then
	 * calls the callback.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI,
			StatusCallback callback) {
		Session session = getActiveSession();
		if (session == null || session.isClosed()) {
			session = new Session();
			setActiveSession(session);
		}
		session.open(callback);
		return session;
	}

	public final boolean isOpened() {
		return mState.isOpened();
	}

	public final boolean isClosed() {
		return mState.isClosed();
	}

	public final void openForRead(OpenRequest openRequest) {
		open(openRequest.mCallback);
	}

	private void open(StatusCallback callback) {
		mState = SessionState.OPENED;
		if (callback != null) {
			callback.call(this, mState, null);
		}
	}

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	/**
	 * What a session is opened with.
	 */
	public static final class OpenRequest {

		private StatusCallback mCallback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback statusCallback) {
			mCallback = statusCallback;
			return this;
		}
	}
}
