/*
 * Stand-in for the social network SDK's web dialogs (com.facebook.widget). The served SDK needs
 * its vendor's servers and app, which can't be had here: the feed dialog shows the story it is
 * given with a Share button, and completes with a post id made from its input.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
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
	 * Shows the story (name, caption, description, link) with a Share button when the session is
	 * open, else completes at once with a FacebookException. Share completes with a "post_id"
	 * made from the parameters; cancelling completes with a FacebookOperationCanceledException.
	 */
	@Override
	public void show() {
		if (mSession == null || !mSession.isOpened()) {
			complete(null, new FacebookException("session is not open"));
			return;
		}
		LinearLayout story = new LinearLayout(getContext());
		story.setOrientation(LinearLayout.VERTICAL);
		for (String key : new String[] {"name", "caption", "description", "link"}) {
			if (mParameters.getString(key) != null) {
				TextView line = new TextView(getContext());
				line.setText(mParameters.getString(key));
				story.addView(line);
			}
		}
		Button share = new Button(getContext());
		share.setText("Share");
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StringBuilder input = new StringBuilder();
				for (String key : new TreeSet<String>(mParameters.keySet())) {
					input.append(key).append('=').append(mParameters.get(key)).append('&');
				}
				Bundle values = new Bundle();
				values.putString("post_id", Integer.toHexString(input.toString().hashCode()));
				complete(values, null);
			}
		});
		story.addView(share);
		setContentView(story);
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				complete(null, new FacebookOperationCanceledException("cancelled by the user"));
			}
		});
		super.show();
	}

	private void complete(Bundle values, FacebookException error) {
		if (isShowing()) {
			setOnCancelListener(null);
			dismiss();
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
