/*
 * Stand-in for the services library's push messaging client (com.google.android.gms.gcm), which no
 * registry serves here in the version the code uses. No push service is reached: registration
 * makes an id from the sender ids and the package.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.IOException;

/**
 * Registers the app for push messages and reads the type of a received message.
 */
public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";

	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	private final Context mContext;

	private GoogleCloudMessaging(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * @return a client for the context's application; it holds no other state
	 */
	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	/**
	 * @return a registration id made from the sender ids and the package name
	 * @throws IOException when no sender id is given
	 */
	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0 || TextUtils.isEmpty(senderIds[0])) {
			throw new IOException("INVALID_SENDER");
		}
		return TextUtils.join(",", senderIds) + ":" + mContext.getPackageName();
	}

	/**
	 * @return the intent's "message_type" extra, or {@link #MESSAGE_TYPE_MESSAGE} when it has none
	 */
	public String getMessageType(Intent intent) {
		String messageType = intent.getStringExtra("message_type");
		return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
	}
}
