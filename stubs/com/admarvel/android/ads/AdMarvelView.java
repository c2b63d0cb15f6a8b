/*
 * Stand-in for the banner ad SDK's AdMarvelView (com.admarvel.android.ads), which no registry
 * serves here. No ad server is reached: the banner is a line of text made from the request, and a
 * click on it reaches the listener.
 */
package com.admarvel.android.ads;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.Map;

/**
 * A banner ad view, inflated from a layout.
 */
public class AdMarvelView extends TextView {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private AdMarvelViewListener mListener;
	/** Address the shown ad leads to; null while no ad is shown. */
	private String mClickUrl;

	public AdMarvelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null && mClickUrl != null) {
					mListener.onClickAd(AdMarvelView.this, mClickUrl);
				}
			}
		});
	}

	public void setListener(AdMarvelViewListener listener) {
		mListener = listener;
	}

	/**
	 * Calls onRequestAd at once; then, on the main looper after the current message,
	 * onFailedToReceiveAd when the partner or site id is missing, else shows the ad and calls
	 * onReceiveAd. The ad's text is the KEYWORDS target param, or the site id without keywords;
	 * its click address is "admarvel://partner/site?" followed by the target params.
	 */
	public void requestNewAd(final Map<String, Object> targetParams, final String partnerId,
			final String siteId) {
		if (mListener != null) {
			mListener.onRequestAd(this);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(partnerId) || TextUtils.isEmpty(siteId)) {
					mClickUrl = null;
					setText(null);
					if (mListener != null) {
						AdMarvelUtils.ErrorReason reason = AdMarvelUtils.ErrorReason.SITE_ID_OR_PARTNER_ID_NOT_PRESENT;
						mListener.onFailedToReceiveAd(AdMarvelView.this, reason.ordinal(), reason);
					}
					return;
				}
				Uri.Builder click = new Uri.Builder().scheme("admarvel").authority(partnerId)
						.appendPath(siteId);
				if (targetParams != null) {
					for (Map.Entry<String, Object> param : targetParams.entrySet()) {
						click.appendQueryParameter(param.getKey(), String.valueOf(param.getValue()));
					}
				}
				mClickUrl = click.build().toString();
				Object keywords = targetParams != null ? targetParams.get("KEYWORDS") : null;
				setText(keywords != null ? keywords.toString() : siteId);
				if (mListener != null) {
					mListener.onReceiveAd(AdMarvelView.this);
				}
			}
		});
	}

	/**
	 * Drops a pending request and the listener.
	 */
	public void destroy() {
		mHandler.removeCallbacksAndMessages(null);
		mListener = null;
		mClickUrl = null;
	}

	public interface AdMarvelViewListener {
		void onRequestAd(AdMarvelView adMarvelView);

		void onReceiveAd(AdMarvelView adMarvelView);

		void onFailedToReceiveAd(AdMarvelView adMarvelView, int errorCode,
				AdMarvelUtils.ErrorReason errorReason);

		void onExpand();

		void onClose();

		void onClickAd(AdMarvelView adMarvelView, String url);
	}
}
