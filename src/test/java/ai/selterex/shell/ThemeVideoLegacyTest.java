/*
 * Robolectric tests that drive MainActivity through the clients it registers on its WebView and
 * then check the resulting window, view, shadow and notification state. Each test builds an
 * activity from a remote config with StartupTest.start and AppConfigs.remote. Page loads are
 * simulated by calling the WebViewClient directly, and page answers by calling the last
 * evaluateJavascript callback. Injected scripts are read back from the BridgePage.Recorder shadow.
 * Posted notifications are read from the NotificationManager shadow.
 */
package ai.selterex.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import androidx.core.view.WindowInsetsControllerCompat;
import app.shell.JsBridge;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

/**
 * The Recorder shadow must be installed here, or the Shadow.extract cast in scripts() fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BridgePage.Recorder.class)
public class ThemeVideoLegacyTest {

    /**
     * Marker that the tests look for in the injected scripts; it is expected only when copying is
     * not allowed.
     */
    private static final String NO_COPY = "__selterex_no_copy__";

    /**
     * Simulates a page load by calling onPageStarted and then onPageFinished in that order, so
     * code hooked to either callback runs as on a real load.
     */
    private static WebView finish(MainActivity activity, String url) {
        WebView webView = activity.webView;
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        return webView;
    }

    private static int rootColor(MainActivity activity) {
        // Casts the root background to ColorDrawable, so this helper throws if the activity sets
        // any other kind of drawable.
        return ((ColorDrawable) activity.rootLayout.getBackground()).getColor();
    }

    private static boolean lightIcons(MainActivity activity) {
        // Builds a fresh compat controller over the activity's window and reports whether its
        // status bars use the light appearance.
        return new WindowInsetsControllerCompat(activity.getWindow(), activity.rootLayout).isAppearanceLightStatusBars();
    }

    private static boolean barsShown(MainActivity activity) throws Exception {
        Object insets = activity.getWindow().getInsetsController();
        // The declared type is Object, so getRequestedVisibleTypes is called by reflection. The
        // bars count as shown only if every systemBars bit is requested visible; if only the
        // navigation bar is visible, the masked value differs and the result is false.
        int visible = (int) insets.getClass().getMethod("getRequestedVisibleTypes").invoke(insets);
        return (visible & WindowInsets.Type.systemBars()) == WindowInsets.Type.systemBars();
    }

    private static List<String> scripts(WebView webView) {
        // Returns the scripts that the Recorder shadow captured for this WebView.
        return ((BridgePage.Recorder) Shadow.extract(webView)).scripts;
    }

    @Test
    public void pageThemeColourSetsBarColourAndIconsAndBlocksCopy() throws Exception {
        MainActivity activity = StartupTest.start(AppConfigs.remote("\"theme\":{\"background\":\"#102030\"}"));
        WebView webView = finish(activity, "https://app.example.com/start");
        // With no allowCopy setting, the first script injected after the load carries the marker.
        assertTrue(scripts(webView).get(0).contains(NO_COPY));
        // The page's colour answers are delivered through this callback as JSON-encoded strings,
        // which is why each value below keeps its inner quotes.
        ValueCallback<String> answer = shadowOf(webView).getLastEvaluatedJavascriptCallback();

        // #fafafa is rgb(250, 250, 250), so the root takes that colour and the status bars switch
        // to the light appearance.
        answer.onReceiveValue("\"#fafafa\"");
        assertEquals(Color.rgb(250, 250, 250), rootColor(activity));
        assertTrue(lightIcons(activity));
        answer.onReceiveValue("\"rgb(10, 20, 30)\"");
        assertEquals(Color.rgb(10, 20, 30), rootColor(activity));
        assertFalse(lightIcons(activity));
        // A transparent answer falls back to the configured background, #102030, which is rgb(16,
        // 32, 48).
        answer.onReceiveValue("\"transparent\"");
        assertEquals(Color.rgb(16, 32, 48), rootColor(activity));
        assertFalse(lightIcons(activity));
        // An empty answer still leaves the root at rgb(16, 32, 48).
        answer.onReceiveValue("\"\"");
        assertEquals(Color.rgb(16, 32, 48), rootColor(activity));
    }

    @Test
    public void allowCopyInjectsNoStyle() throws Exception {
        MainActivity activity = StartupTest.start(AppConfigs.remote("\"features\":{\"allowCopy\":true}"));
        WebView webView = finish(activity, "https://app.example.com/start");
        // Every recorded script is checked, not just the first.
        for (String script : scripts(webView)) {
            assertFalse(script.contains(NO_COPY));
        }
    }

    @Test
    public void fullScreenVideoCoversThePageUntilHiddenOrBack() throws Exception {
        MainActivity activity = StartupTest.start(AppConfigs.remote(""));
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        // A one-element array serves as the counter because the lambda can only capture
        // effectively final locals.
        int[] hidden = new int[1];
        WebChromeClient.CustomViewCallback done = () -> hidden[0]++;

        View video = new View(activity);
        // Showing the custom view puts the video on the root layout, hides the page's refresh
        // container and the system bars, and keeps the screen on.
        chrome.onShowCustomView(video, done);
        assertSame(activity.rootLayout, video.getParent());
        assertEquals(View.GONE, activity.swipeRefresh.getVisibility());
        assertFalse(barsShown(activity));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Hiding reverses each of these steps and calls the callback exactly once.
        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertEquals(1, hidden[0]);
        assertEquals(View.VISIBLE, activity.swipeRefresh.getVisibility());
        assertTrue(barsShown(activity));
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        chrome.onShowCustomView(video, done);
        // Back while the video is shown leaves full screen through the same path, so the count
        // reaches 2 and the activity stays open.
        activity.onBackPressed();
        assertNull(video.getParent());
        assertTrue(barsShown(activity));
        assertEquals(2, hidden[0]);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void legacyInterfaceFollowsTheOriginAndBridgeMode() throws Exception {
        MainActivity activity = StartupTest.start(AppConfigs.remote(""));
        WebView webView = activity.webView;
        // The legacy interface is registered at startup under this name.
        Object legacy = shadowOf(webView).getJavascriptInterface("SelteRexShell");
        assertTrue(legacy instanceof JsBridge);
        // Finishing a load on another origin removes the interface.
        finish(activity, "https://elsewhere.example.org/");
        assertNull(shadowOf(webView).getJavascriptInterface("SelteRexShell"));
        finish(activity, "https://app.example.com/back");
        // Returning to the app origin registers the same bridge object again, not a new one.
        assertSame(legacy, shadowOf(webView).getJavascriptInterface("SelteRexShell"));

        // With the bridge off, the interface is never registered, neither at startup nor after a
        // load on the app origin.
        MainActivity off = StartupTest.start(AppConfigs.remote("\"features\":{\"bridge\":\"off\"}"));
        assertNull(shadowOf(off.webView).getJavascriptInterface("SelteRexShell"));
        finish(off, "https://app.example.com/back");
        assertNull(shadowOf(off.webView).getJavascriptInterface("SelteRexShell"));
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Lists what has been posted through the application's NotificationManager, as recorded by
        // its shadow.
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void legacyNotificationPostsOnTheShellChannel() throws Exception {
        // The permission is granted before the activity starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity activity = StartupTest.start(AppConfigs.remote("\"features\":{\"notifications\":true}"));
        ((JsBridge) shadowOf(activity.webView).getJavascriptInterface("SelteRexShell")).showNotification("Parcel", "Arrived");

        List<Notification> posted = notifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        // The notification uses the shell channel, and that channel exists on the manager.
        assertEquals("selterex_shell", notification.getChannelId());
        assertNotNull(activity.getSystemService(NotificationManager.class).getNotificationChannel("selterex_shell"));
        assertEquals("Parcel", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Arrived", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(ai.selterex.app.shell.R.drawable.ic_stat_notify, notification.getSmallIcon().getResId());
        // The content intent opens MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void legacyNotificationIsRefusedWithoutFeatureOrPermission() throws Exception {
        // With the feature on but no permission, nothing is posted.
        MainActivity ungranted = StartupTest.start(AppConfigs.remote("\"features\":{\"notifications\":true}"));
        ((JsBridge) shadowOf(ungranted.webView).getJavascriptInterface("SelteRexShell")).showNotification("A", "b");
        assertTrue(notifications().isEmpty());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // With the permission granted but the feature left unset, still nothing is posted.
        MainActivity disabled = StartupTest.start(AppConfigs.remote(""));
        ((JsBridge) shadowOf(disabled.webView).getJavascriptInterface("SelteRexShell")).showNotification("A", "b");
        assertTrue(notifications().isEmpty());
    }
}
