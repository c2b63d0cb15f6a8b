/*
 * Stand-in for the services library's social share builder (com.google.android.gms.plus), which no
 * registry serves here in the version the code uses. It builds a plain ACTION_SEND intent.
 */
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Sharing to the social network.
 */
public final class PlusShare {

	private PlusShare() {
	}

	/**
	 * Builds a share intent from what it is given.
	 */
	public static class Builder {

		private final Intent mIntent = new Intent(Intent.ACTION_SEND);

		public Builder(Activity launchingActivity) {
		}

		public Builder setType(String mimeType) {
			mIntent.setType(mimeType);
			return this;
		}

		public Builder setText(CharSequence text) {
			mIntent.putExtra(Intent.EXTRA_TEXT, text);
			return this;
		}

		public Builder setStream(Uri stream) {
			mIntent.putExtra(Intent.EXTRA_STREAM, stream);
			return this;
		}

		public Intent getIntent() {
			return new Intent(mIntent);
		}
	}
}
