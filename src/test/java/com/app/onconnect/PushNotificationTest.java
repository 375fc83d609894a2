package com.app.onconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.app.onconnect.chemotherapy.ChemotherapySub1Activity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @ClassRule
    public static StubServer server = new StubServer();

    @Test
    public void gcmMessagePostsNotificationThatOpensHandler() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.app.onconnect")
                .putExtra("np_type", "1").putExtra("action", "Stub update today").putExtra("id", "1"));
        // The broadcast is delivered through the main looper, so await idles it until the receiver
        // has started the service. peek leaves the intent for the get that follows.
        StubServer.await(() -> shadowOf(app).peekNextStartedService() != null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // onHandleIntent is called directly on the test thread with the same intent, so the
        // notification is posted before the checks below.
        Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(9);
        assertEquals("New Message", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Stub update today", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A PendingIntent can hold several intents. The last saved one is the screen that opens
        // when the notification is tapped.
        Intent[] saved = shadowOf(notification.contentIntent).getSavedIntents();
        Intent opens = saved[saved.length - 1];
        assertEquals(HandleNotificationActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("1", opens.getStringExtra("type"));
        assertEquals("1", opens.getStringExtra("id"));
    }

    @Test
    public void handlerOpensScreenForEachType() {
        // Arguments are push type, push id, expected screen, and one extra with its expected
        // value. Type "2" passes null, so only the screen is checked.
        open("1", "1", NewsDetail.class, "name", "Stub update today");
        open("2", "21", ConferenceUpdatesActivity.class, null, null);
        open("3", "32", MyRequestDetail.class, "name", "Stub article two");
        open("4", "2", ChemotherapySub1Activity.class, "category_id", "2");
        open("5", "42", ResourcesDetailsActivity.class, "file", "resource_guide_2.pdf");
    }

    @Test
    public void handlerFinishesOnUnknownTypeAndOnEmptyReply() {
        for (String[] push : new String[][] {{"6", "1"}, {"1", "999"}}) {
            HandleNotificationActivity activity = Robolectric.buildActivity(HandleNotificationActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), HandleNotificationActivity.class)
                            .putExtra("type", push[0]).putExtra("id", push[1])).setup().get();
            // Finishing happens after the reply arrives, so the looper is pumped until
            // isFinishing() turns true.
            StubServer.await(activity::isFinishing);
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    /**
     * Builds HandleNotificationActivity with the given extras and waits for it to start something.
     * It then checks the target class, and the extra only when key is not null.
     */
    private static void open(String type, String id, Class<?> screen, String key, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HandleNotificationActivity.class)
                .putExtra("type", type).putExtra("id", id);
        HandleNotificationActivity activity = Robolectric.buildActivity(HandleNotificationActivity.class, intent)
                .setup().get();
        // peek does not consume the intent, so the following getNextStartedActivity returns the
        // same one.
        StubServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        if (key != null) {
            assertEquals(value, next.getStringExtra(key));
        }
    }
}
