/*
 * Stand-in for the social network SDK's native share dialog (com.facebook.widget). The served SDK
 * needs its vendor's servers and app, which can't be had here: with no such app on the host, the
 * dialog can't be presented.
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;

/**
 * The share dialog of the social network's app.
 */
public class FacebookDialog {

	private final Bundle mParameters;

	private FacebookDialog(Bundle parameters) {
		mParameters = parameters;
	}

	/**
	 * @return false: the social network's app is not on the host
	 */
	public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
		return false;
	}

	/**
	 * @return whether the dialog's result says it completed
	 */
	public static boolean getNativeDialogDidComplete(Bundle result) {
		return result != null && result.getBoolean("didComplete");
	}

	/**
	 * @throws FacebookException always: the social network's app is not on the host
	 */
	public PendingCall present() {
		throw new FacebookException("no app on the host presents the share dialog for "
				+ mParameters.getString("link"));
	}

	public enum ShareDialogFeature {
		SHARE_DIALOG
	}

	/**
	 * A presented dialog waiting for its result.
	 */
	public static final class PendingCall {

		private PendingCall() {
		}
	}

	public interface Callback {
		void onComplete(PendingCall pendingCall, Bundle data);

		void onError(PendingCall pendingCall, Exception error, Bundle data);
	}

	/**
	 * Collects what is shared.
	 */
	public static class ShareDialogBuilder {

		private final Bundle mParameters = new Bundle();

		public ShareDialogBuilder(Activity activity) {
		}

		public ShareDialogBuilder setName(String name) {
			mParameters.putString("name", name);
			return this;
		}

		public ShareDialogBuilder setCaption(String caption) {
			mParameters.putString("caption", caption);
			return this;
		}

		public ShareDialogBuilder setDescription(String description) {
			mParameters.putString("description", description);
			return this;
		}

		public ShareDialogBuilder setLink(String link) {
			mParameters.putString("link", link);
			return this;
		}

		public ShareDialogBuilder setPicture(String picture) {
			mParameters.putString("picture", picture);
			return this;
		}

		public FacebookDialog build() {
			return new FacebookDialog(new Bundle(mParameters));
		}
	}
}
