/*
 * Handles incoming cloud messages on the service's worker thread and turns them into status-bar
 * notifications. Send-error and deleted-message types post a plain text notification showing the
 * extras. A regular message waits about 25 seconds, resets the shared AppConfig message list to
 * the one new message, and posts an inbox-style notification whose tap target depends on np_type.
 * The receiver's wake lock is released at the end of each handled intent.
 */
package com.app.onconnect;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.ArrayList;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} holds a wake lock for this service while the
 * service does its work. When the service is finished, it calls
 * {@code completeWakefulIntent()} to release the wake lock.
 */
public class GcmIntentService extends IntentService {

	/**
	 * Id for the plain notifications from sendNotification. showNotification uses 9, so the two
	 * kinds never replace each other.
	 */
	public static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;

	private static final String TAG = "GcmIntentService";

	public GcmIntentService() {

		super("GcmIntentService");

	}

	@Override
	protected void onHandleIntent(Intent intent) {

		Bundle extras = intent.getExtras();
		Log.d("GcmIntentService","Notification Data Json :"+extras.getString("action"));
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		// The type checks run only when the extras hold something; any other message type falls
		// through without a notification.
		if (!extras.isEmpty()) { // has effect of unparcelling Bundle

			/**
			 * Filter messages based on message type; any other message type
			 * is ignored.
			 * * */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				sendNotification("Send error: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				sendNotification("Deleted messages on server: "
						+ extras.toString());
				// If it's a regular GCM message, do some work.
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				// This loop represents the service doing some work.
				for (int i = 0; i < 5; i++) {

					Log.d(TAG, " Working... " + (i + 1) + "/5 @ "
							+ SystemClock.elapsedRealtime());
					try {
						// Five waits of 5000 ms add up to about 25 seconds before the notification
						// is posted. An interruption only cuts one wait short, and the loop goes
						// on.
						Thread.sleep(5000);
					} catch (InterruptedException e) {

					}

				}

				Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
				// Post notification of received message.
				
				String mType = extras.getString("np_type");
				String message = extras.getString("action");
				Log.i(TAG, "TYPE :-> " + mType);
				Log.i(TAG, "message :-> " + message);
				// The shared list is cleared and replaced and the counter is reset, so the list
				// holds only this message. showNotification therefore gets one line here, with id
				// 1 after the pre-increment.
				AppConfig.mMessage.clear();
				AppConfig.mMessage = new ArrayList<String>();
				AppConfig.mCount =0;
				AppConfig.mMessage.add(AppConfig.mCount, message);
				showNotification(GcmIntentService.this,AppConfig.mMessage, ++AppConfig.mCount, message, mType, extras);
				

			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	// Put the message into a notification and post it.
	private void sendNotification(String msg) {
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Tapping opens MainScreen; the intent uses request code 0 and no flags.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, MainScreen.class), 0);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(R.mipmap.ic_launcher)
				.setContentTitle("Stream App")
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setContentText(msg).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
		

		mBuilder.setContentIntent(contentIntent);
		Notification notification = mBuilder.build();
		// Auto-cancel removes the notification when it is tapped, and reusing NOTIFICATION_ID
		// replaces any earlier one.
		notification.flags = notification.flags
				| Notification.FLAG_AUTO_CANCEL;

		mNotificationManager.notify(NOTIFICATION_ID, notification);

	}
	
	




	private static void generateNotification(Context context, Intent intent) {

		// Reads the same extras as the message branch of onHandleIntent and resets AppConfig the
		// same way, but posts without the wait.
		Bundle mBundle = intent.getExtras();
		String mType = mBundle.getString("np_type");
		String message = mBundle.getString("action");

		Log.i(TAG, "TYPE :-> " + mType);
		
		AppConfig.mMessage.clear();
		AppConfig.mMessage = new ArrayList<String>();
		AppConfig.mCount =0;
		AppConfig.mMessage.add(AppConfig.mCount, message);
		showNotification(context,AppConfig.mMessage, ++AppConfig.mCount, message, mType,mBundle);

	}

	private static void showNotification(Context context,ArrayList<String> mDescription,int id,String mComments, String type,Bundle bundle) {

		String data = "";
		NotificationCompat.InboxStyle inbox = new NotificationCompat.InboxStyle();

		// With one entry, that entry is the content text. With several, every entry becomes an
		// inbox line and the content is a count such as "3, Message Reciverd".
		if (mDescription.size() == 1) {
			inbox.setBigContentTitle(context.getString(R.string.app_name));
			inbox.addLine(mDescription.get(0).toString());
			data = mDescription.get(0).toString();
		} else {
			inbox.setBigContentTitle(context.getString(R.string.app_name));

			for (int temp = 0; temp < mDescription.size(); temp++) {

				inbox.addLine(mDescription.get(temp).toString());
				data = id+ ", Message Reciverd";
				Log.e("Line"+(temp+1), mDescription.get(temp).toString());
			}
		}

		

		inbox.setSummaryText(id + " Message Received");

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context).setSmallIcon(R.mipmap.ic_launcher)
				.setContentTitle("New Message").setContentText(data).setTicker("New Message Reciverd")
				.setStyle(inbox);

		Intent notificationIntent;
		
			// Type "0" opens MainScreen; any other type opens HandleNotificationActivity, passing
			// the type and the id extra.
			if (type.equals("0")) {
				notificationIntent = new Intent(context, MainScreen.class);
			}else{
				notificationIntent = new Intent(context, HandleNotificationActivity.class);
				notificationIntent.putExtra("type", type);
				notificationIntent.putExtra("id", bundle.getString("id"));
			}

			notificationIntent.putExtra("mm", "mm123");
			// If the target activity is already in the task, it is reused: activities above it are
			// cleared, and it receives the new intent.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);

			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

			// Places the activities declared as MainScreen's parents beneath the target, so Back
			// leads through them.
			stackBuilder.addParentStack(MainScreen.class);

			stackBuilder.addNextIntent(notificationIntent);

			// Uses fixed request code 0 with FLAG_UPDATE_CURRENT, so a later notification updates
			// the extras of this same pending intent.
			PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
					PendingIntent.FLAG_UPDATE_CURRENT);

		mBuilder.setContentIntent(resultPendingIntent);

		mBuilder.setDefaults(Notification.DEFAULT_SOUND);

		mBuilder.setAutoCancel(true);

		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Uses fixed id 9, so each new message replaces the previous notification of this kind.
		mNotificationManager.notify(9, mBuilder.build());

	}

}
