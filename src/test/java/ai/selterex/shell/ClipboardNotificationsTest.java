/*
 * Exercises the bridge's clipboard and notification methods through a BridgePage, which opens the
 * shell with a list of allowed methods and sends calls whose replies carry either ok with data
 * under "d" or an error object under "e". The data and error helpers unwrap those two shapes and
 * fail the test on the other, and args builds flat string arguments. Notification tests grant
 * POST_NOTIFICATIONS before opening and read posted notifications from the NotificationManager
 * shadow, while events on a subscribed stream are read back through page.events.
 */
package ai.selterex.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowViewRootImpl;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BridgePage.Recorder.class)
public class ClipboardNotificationsTest {

    /**
     * Permission name as a string; openNotifications grants it, and the last test denies it to
     * reach the permission error.
     */
    static final String POST = "android.permission.POST_NOTIFICATIONS";

    /**
     * A successful reply is {"ok":true,"d":{...}}; the assertion message carries the whole reply,
     * so a failure shows the error code.
     */
    static JSONObject data(JSONObject reply) throws Exception {
        assertTrue(String.valueOf(reply), reply != null && reply.getBoolean("ok"));
        return reply.getJSONObject("d");
    }

    /**
     * A failing reply has ok false and the error under "e" with a code and, for some errors, a
     * detail object; a null reply throws NullPointerException here rather than failing an
     * assertion.
     */
    static JSONObject error(JSONObject reply) throws Exception {
        assertFalse(String.valueOf(reply), reply.getBoolean("ok"));
        return reply.getJSONObject("e");
    }

    /**
     * Alternating keys and values, so args("title", "A", "id", "x") gives {"title":"A","id":"x"};
     * an odd count throws ArrayIndexOutOfBoundsException on the last key.
     */
    static JSONObject args(String... pairs) throws Exception {
        JSONObject json = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            json.put(pairs[i], pairs[i + 1]);
        }
        return json;
    }

    /**
     * Grants the permission before the page opens, then runs the main looper with the clock
     * advanced two seconds so work queued while opening has run before the first call.
     */
    static BridgePage openNotifications() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(POST);
        BridgePage page = BridgePage.open("notifications", "");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return page;
    }

    static ShadowNotificationManager notifications(BridgePage page) {
        return shadowOf((NotificationManager) page.activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void clipboardWriteHasTextAndGatedRead() throws Exception {
        BridgePage page = BridgePage.open("clipboard.write,clipboard.read", "");
        assertFalse(data(page.call("clipboard.hasText", args())).getBoolean("hasText"));
        assertTrue(data(page.call("clipboard.write", args("text", "Grüße"))).getBoolean("written"));
        ClipboardManager clipboard = (ClipboardManager) page.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Grüße", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(data(page.call("clipboard.hasText", args())).getBoolean("hasText"));
        JSONObject read = error(page.call("clipboard.read", args()));
        assertEquals("E_UNSUPPORTED_METHOD", read.getString("code"));
        assertEquals("legacy", read.getJSONObject("detail").getString("transport"));
    }

    @Test
    public void clipboardReadAnswersOnlyWithWindowFocus() throws Exception {
        // offerWebMessages moves pages opened afterwards onto the other transport, where read is
        // available; the finally withdraws it so a failed assertion cannot carry it into later
        // tests.
        BridgePage.offerWebMessages();
        try {
            BridgePage page = BridgePage.open("clipboard.write,clipboard.read", "");
            data(page.call("clipboard.write", args("text", "copied")));
            ShadowViewRootImpl root = Shadow.extract(page.activity.getWindow().getDecorView().getViewRootImpl());
            // Without window focus read answers E_UNAVAILABLE; after focus returns, idle lets the
            // focus change reach the shell before the next read.
            root.callWindowFocusChanged(false);
            assertEquals("E_UNAVAILABLE", error(page.call("clipboard.read", args())).getString("code"));
            root.callWindowFocusChanged(true);
            BridgePage.idle();
            assertEquals("copied", data(page.call("clipboard.read", args())).getString("text"));
        } finally {
            BridgePage.withdrawWebMessages();
        }
    }

    @Test
    public void clipboardWriteChecksItsText() throws Exception {
        BridgePage page = BridgePage.open("clipboard.write", "");
        assertEquals("E_INVALID_ARG", error(page.call("clipboard.write", args())).getString("code"));
        // 256 * 1024 + 1 = 262145 characters, one past what the test expects write to accept, so
        // the reply is E_TOO_LARGE; neither refused write reaches the clipboard, as hasText shows.
        char[] big = new char[256 * 1024 + 1];
        java.util.Arrays.fill(big, 'x');
        assertEquals("E_TOO_LARGE", error(page.call("clipboard.write", args("text", new String(big)))).getString("code"));
        assertFalse(data(page.call("clipboard.hasText", args())).getBoolean("hasText"));
    }

    @Test
    public void notifyPostsOnTheShellChannelAndTellsTheStream() throws Exception {
        BridgePage page = openNotifications();
        data(page.call("bridge.subscribe", args("stream", "notification")));
        JSONObject posted = data(page.call("notifications.notify", args("title", "Parcel", "body", "At the door")));
        assertTrue(posted.getBoolean("posted"));
        String id = posted.getString("id");
        Notification notification = notifications(page).getNotification(Integer.parseInt(id));
        assertEquals("selterex_shell", notification.getChannelId());
        assertEquals("Parcel", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("At the door", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(1, page.events("notification").size());
        JSONObject event = page.events("notification").get(0).getJSONObject("d");
        assertEquals("{\"id\":\"" + id + "\",\"action\":\"shown\"}", event.toString());
        assertTrue(data(page.call("notifications.cancel", args("id", id))).getBoolean("cancelled"));
        assertEquals(0, notifications(page).size());
    }

    @Test
    public void notifyIsPacedTaggedAndGatedByPermission() throws Exception {
        BridgePage page = openNotifications();
        // The caller's id is trimmed and used as the returned id. A second notify after 1400 ms is
        // E_BUSY, but after 1500 ms a notify with the same id succeeds and replaces the first,
        // leaving one notification. A missing title is E_INVALID_ARG, and cancelling an id twice
        // reports cancelled only the first time.
        assertEquals("order-7", data(page.call("notifications.notify", args("title", "A", "id", " order-7 "))).getString("id"));
        ShadowLooper.idleMainLooper(1400, TimeUnit.MILLISECONDS);
        assertEquals("E_BUSY", error(page.call("notifications.notify", args("title", "B"))).getString("code"));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("order-7", data(page.call("notifications.notify", args("title", "C", "id", "order-7"))).getString("id"));
        assertEquals(1, notifications(page).size());
        assertEquals("E_INVALID_ARG", error(page.call("notifications.notify", args("body", "no title"))).getString("code"));
        assertTrue(data(page.call("notifications.cancel", args("id", "order-7"))).getBoolean("cancelled"));
        assertFalse(data(page.call("notifications.cancel", args("id", "order-7"))).getBoolean("cancelled"));
        assertEquals(0, notifications(page).size());

        // Denying the permission and idling past the pacing interval makes the next notify fail
        // with E_PERMISSION_DENIED naming the permission, and nothing is posted.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(POST);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        JSONObject denied = error(page.call("notifications.notify", args("title", "D")));
        assertEquals("E_PERMISSION_DENIED", denied.getString("code"));
        assertEquals(POST, denied.getJSONObject("detail").getString("permission"));
        assertEquals(0, notifications(page).size());
    }
}
