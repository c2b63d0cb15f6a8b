/*
 * Stand-in for the social network SDK's web dialogs (com.facebook.widget). The served SDK needs
 * its vendor's servers and app, which can't be had here: the feed dialog shows nothing and
 * completes at once with a post id made from its input.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;

import java.util.TreeSet;

/**
 * A dialog of the social network's web site.
 */
public class WebDialog extends Dialog {

	private final Session mSession;
	private final Bundle mParameters;
	private final OnCompleteListener mOnCompleteListener;

	private WebDialog(Context context, Session session, Bundle parameters,
			OnCompleteListener listener) {
		super(context);
		mSession = session;
		mParameters = parameters;
		mOnCompleteListener = listener;
	}

	/**
	 * Completes at once instead of showing: with a "post_id" made from the parameters when the
	 * session is open, else with a FacebookException.
	 */
	@Override
	public void show() {
		Bundle values = null;
		FacebookException error = null;
		if (mSession == null || !mSession.isOpened()) {
			error = new FacebookException("session is not open");
		} else {
			StringBuilder input = new StringBuilder();
			for (String key : new TreeSet<String>(mParameters.keySet())) {
				input.append(key).append('=').append(mParameters.get(key)).append('&');
			}
			values = new Bundle();
			values.putString("post_id", Integer.toHexString(input.toString().hashCode()));
		}
		if (mOnCompleteListener != null) {
			mOnCompleteListener.onComplete(values, error);
		}
	}

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	/**
	 * Builds the feed dialog, which posts a story.
	 */
	public static class FeedDialogBuilder {

		private final Context mContext;
		private final Session mSession;
		private final Bundle mParameters;
		private OnCompleteListener mOnCompleteListener;

		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			mContext = context;
			mSession = session;
			mParameters = parameters == null ? new Bundle() : new Bundle(parameters);
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			mOnCompleteListener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(mContext, mSession, mParameters, mOnCompleteListener);
		}
	}
}
