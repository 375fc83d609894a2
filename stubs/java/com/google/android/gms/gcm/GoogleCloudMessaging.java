/*
 * Stand-in for Google Cloud Messaging, which no registry here serves: only what the app calls.
 * Not the real library: no GCM server is reached; messages come as broadcasts to the app's
 * receiver.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	/**
	 * An id made for this app and these senders.
	 */
	public String register(String... senderIds) throws IOException {
		return context.getPackageName() + ":" + String.join(",", senderIds);
	}

	/**
	 * The intent's "message_type" extra, or a plain message when it has none.
	 */
	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}
}
