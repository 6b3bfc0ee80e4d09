/*
 * Sends GCM-shaped broadcasts under Robolectric and reads what the game gets from the log lines
 * that UnityPlayer.UnitySendMessage writes under the tag Unity. While the activity is resumed, a
 * push reaches the game as '1/' plus JSON once the activity is handed the intent the push started.
 * After stop, a push becomes a notification, and opening it hands the game one '0/' message and
 * clears the stored one. PluginState.reset runs before each launch so static flags from earlier
 * tests do not carry over.
 */
package jp.braverex.steam.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GcmBroadcastReceiverTest {
    /**
     * Prefix of the log lines for UnitySendMessage calls to the NativeReceiver object's
     * OnReceiveNotification method, since UnitySendMessage logs gameObject.method: message.
     */
    private static final String TO_GAME = "NativeReceiver.OnReceiveNotification: ";

    private Application application;
    private ActivityController<SteamGearsMainActivity> game;

    @Before
    public void launchGame() {
        PluginState.reset();
        application = RuntimeEnvironment.getApplication();
        game = Robolectric.buildActivity(SteamGearsMainActivity.class).setup();
    }

    @Test
    public void whilePlayingThePushGoesStraightToTheGame() throws Exception {
        sendPush("A new stage is open");

        // Android hands the started singleTop activity its new intent.
        Intent started = shadowOf(application).getNextStartedActivity();
        game.pause().newIntent(started).resume();

        String message = lastMessageToGame();
        assertTrue(message, message.startsWith("1/"));
        JSONObject data = new JSONObject(message.substring(2));
        assertEquals("false", data.get(Consts.Notification_Key_IsBackground));
        // The 'n' extra is sent as the string "7" but must reach the game as the number 7, while
        // IsBackground stays the string "false".
        assertEquals(7, data.get("n"));
        assertEquals("Gears", data.get("title"));
    }

    @Test
    public void inTheBackgroundThePushIsNotifiedAndReachesTheGameWhenOpened() throws Exception {
        game.pause().stop();
        sendPush("An old stage");
        // Two pushes share one notification id, so the notification must show only the second
        // text.
        sendPush("A new stage is open");

        NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(Consts.IntentKey_NotificationNumber);
        assertEquals("Gears", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A new stage is open", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.app_icon, notification.getSmallIcon().getResId());
        assertNotNull(notification.getLargeIcon());
        // The newest background push is kept, with the '0/' prefix, until the game takes it.
        assertTrue(MessageReceivingService.lastReceivedMessage.startsWith("0/"));

        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("A new stage is open", opened.getStringExtra("message"));
        int before = messagesToGame();
        // restart() brings the stopped activity back, and newIntent plays the user tapping the
        // notification.
        game.restart().newIntent(opened).resume();

        String message = lastMessageToGame();
        assertTrue(message, message.startsWith("0/"));
        assertEquals("true", new JSONObject(message.substring(2)).get(Consts.Notification_Key_IsBackground));
        assertNull(MessageReceivingService.lastReceivedMessage);
        // Handed over once, and not again when the game comes back from the background.
        game.pause().stop().restart().resume();
        assertEquals(before + 1, messagesToGame());
    }

    private void sendPush(String text) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(application.getPackageName())
                .putExtra("title", "Gears")
                .putExtra("message", text)
                .putExtra("n", "7");
        application.sendBroadcast(push);
        // sendBroadcast only queues delivery; idling the main looper runs the receiver, and
        // whatever it posts, before this method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int messagesToGame() {
        return ShadowLog.getLogsForTag("Unity").size();
    }

    /**
     * Fails the test unless the newest Unity log line exists and is addressed to
     * NativeReceiver.OnReceiveNotification.
     */
    private static String lastMessageToGame() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        assertTrue(!logs.isEmpty());
        String last = logs.get(logs.size() - 1).msg;
        assertTrue(last, last.startsWith(TO_GAME));
        return last.substring(TO_GAME.length());
    }
}
