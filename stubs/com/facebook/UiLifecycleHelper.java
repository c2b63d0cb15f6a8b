/*
 * Stand-in for the social network SDK's UiLifecycleHelper (com.facebook). The served SDK needs its
 * vendor's servers and app, which can't be had here.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

/**
 * Follows the lifecycle of an activity that uses the social network. No login screen or native
 * dialog runs here, so only onCreate has work: it makes the active session when there is none.
 */
public class UiLifecycleHelper {

	/**
	 * @param callback not used: sessions call the callback they are opened with
	 */
	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
	}

	public void onCreate(Bundle savedInstanceState) {
		if (Session.getActiveSession() == null) {
			Session.setActiveSession(new Session());
		}
	}

	public void onResume() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	/**
	 * Never reached: FacebookDialog.present fails, as no app presents the native dialog.
	 */
	public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
	}

	/**
	 * Does nothing: no native dialog runs, so no result is one of its calls.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data,
			FacebookDialog.Callback facebookDialogCallback) {
	}
}
