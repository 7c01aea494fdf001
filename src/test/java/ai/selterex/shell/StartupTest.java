/*
 * Starts MainActivity under Robolectric with a config given through AppConfigs.use, then checks
 * what the user would see. It covers remote mode (URL, orientation, splash texts, both JavaScript
 * interfaces, progress and removal of the splash), the splash timeout, and the error panel for a
 * rejected config. It also covers bundled mode, which serves assets through the WebViewClient's
 * shouldInterceptRequest. Client callbacks are invoked directly on the shadows' clients rather
 * than through real page loads.
 */
package ai.selterex.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    static MainActivity start(String json) throws Exception {
        // The config is set before the activity is built, so that setup reads it.
        AppConfigs.use(json);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The {title, message, detail, retry} that the error panel's page was given. */
    static JSONObject errorPanel(MainActivity activity) throws Exception {
        String url = shadowOf(activity.errorPanel.webView).getLastLoadedUrl();
        // Checking the prefix makes sure the panel is showing the bundled error page; its
        // arguments are URL-encoded JSON after the '#'.
        assertTrue(url, url.startsWith("file:///android_asset/shell/error.html#"));
        return new JSONObject(Uri.decode(url.substring(url.indexOf('#') + 1)));
    }

    @Test
    public void remoteStartShowsSplashLoadsUrlAndAttachesInterfaces() throws Exception {
        MainActivity activity = start(AppConfigs.remote("\"orientation\":\"landscape\","
                + "\"theme\":{\"primary\":\"#336699\",\"splashTitle\":\"Kestrel\",\"splashSubtitle\":\"Warming up\"},"
                + "\"bridge\":{\"namespaces\":[\"app\"],\"allowedOriginRules\":[\"https://app.example.com\"]}"));
        WebView webView = activity.webView;
        assertEquals("https://app.example.com/start", shadowOf(webView).getLastLoadedUrl());
        // The config's "landscape" is expected to become the user-rotatable landscape orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE, activity.getRequestedOrientation());
        assertNotNull(activity.launchOverlay.getParent());
        StringBuilder texts = new StringBuilder();
        collectTexts(activity.launchOverlay, texts);
        assertTrue(texts.toString(), texts.indexOf("Kestrel") >= 0 && texts.indexOf("Warming up") >= 0);
        assertNotNull(shadowOf(webView).getJavascriptInterface("SelteRexShell"));
        assertNotNull(shadowOf(webView).getJavascriptInterface("OpenAllyApp2WebSync"));

        // Progress 40 must show the bar at that value; onPageFinished for the start URL then
        // clears launchOverlay to null.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(40, activity.progressBar.getProgress());
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://app.example.com/start");
        assertNull(activity.launchOverlay);
    }

    @Test
    public void splashTimesOutWithoutAPage() throws Exception {
        MainActivity activity = start(AppConfigs.remote(""));
        // The view is kept in a local, so after the field changes the test can still check that it
        // left the layout.
        View splash = activity.launchOverlay;
        // Nine seconds in total pass with no page finished; by then the splash must have been
        // detached.
        ShadowLooper.idleMainLooper(8, java.util.concurrent.TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertNull(splash.getParent());
    }

    @Test
    public void badConfigShowsTheErrorPanelAndNoWebView() throws Exception {
        MainActivity activity = start("{\"schema\":\"selterex.appshell.config.v1\",\"url\":\"http://app.example.com/\"}");
        assertNull(activity.webView);
        JSONObject panel = errorPanel(activity);
        assertEquals(activity.getString(ai.selterex.app.shell.R.string.shell_error_config_title), panel.getString("title"));
        assertEquals("The app URL must be an https:// address.", panel.getString("message"));
    }

    @Test
    public void bundledModeServesAssetsFromTheAppAssetsHost() throws Exception {
        MainActivity activity = start("{\"schema\":\"selterex.appshell.config.v1\",\"mode\":\"bundled\"}");
        WebView webView = activity.webView;
        // Bundled mode loads index.html from the appassets.androidplatform.net host.
        assertEquals("https://appassets.androidplatform.net/index.html", shadowOf(webView).getLastLoadedUrl());
        android.webkit.WebViewClient client = shadowOf(webView).getWebViewClient();

        // A request for the root path "/" is served as the bundled index.html with type text/html.
        WebResourceResponse index = client.shouldInterceptRequest(webView, request("https://appassets.androidplatform.net/"));
        assertEquals("text/html", index.getMimeType());
        assertTrue(read(index.getData()).contains("Hello from the bundled app."));
        WebResourceResponse missing = client.shouldInterceptRequest(webView, request("https://appassets.androidplatform.net/none.js"));
        // A missing asset may come back either as null or as a response with no data; both count
        // as not served.
        assertTrue(missing == null || missing.getData() == null);
        // Requests to any other host are not intercepted and return null.
        assertNull(client.shouldInterceptRequest(webView, request("https://other.example.com/index.html")));
    }

    /**
     * A minimal main-frame GET with no headers; the tests vary only its URL.
     */
    static android.webkit.WebResourceRequest request(String url) {
        return new android.webkit.WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
        };
    }

    /**
     * try-with-resources closes the stream even if reading fails; bytes are decoded as UTF-8.
     */
    static String read(InputStream in) throws Exception {
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Appends each TextView's text on its own line, depth first; unlike StartApp.texts, it adds no
     * quotes.
     */
    static void collectTexts(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }
}
