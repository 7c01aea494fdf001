/*
 * Robolectric tests call MainActivity's WebViewClient callbacks directly, taken from the shadow
 * WebView. They cover link routing, load errors, network recovery, renderer crash recovery and
 * pull to refresh. loaded() starts the activity from a remote config plus an extra JSON fragment,
 * then simulates one finished load of START. follow() and fail() feed in synthetic requests and
 * errors. A dynamic proxy turns any request into a sub-frame one. Started Intents are read from
 * the activity shadow one at a time, so each check consumes the Intent it inspects. refresh()
 * invokes SwipeRefreshLayout's private listener by reflection, standing in for a swipe.
 */
package ai.selterex.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LinksAndLoadErrorsTest {
    static final String START = "https://app.example.com/start";

    static MainActivity loaded(String extra) throws Exception {
        MainActivity activity = StartupTest.start(AppConfigs.remote(extra));
        // Started then finished callbacks for START leave the activity in the state of a loaded
        // page.
        client(activity).onPageStarted(activity.webView, START, null);
        client(activity).onPageFinished(activity.webView, START);
        return activity;
    }

    static WebViewClient client(MainActivity activity) {
        return shadowOf(activity.webView).getWebViewClient();
    }

    /**
     * This is shouldOverrideUrlLoading's result. True means the WebView does not load the URL
     * itself; false means it loads it in place.
     */
    static boolean follow(MainActivity activity, String url, boolean mainFrame) {
        return client(activity).shouldOverrideUrlLoading(activity.webView, request(url, mainFrame));
    }

    /**
     * The proxy forwards every method to the main-frame request except isForMainFrame, which
     * answers false.
     */
    static WebResourceRequest request(String url, boolean mainFrame) {
        WebResourceRequest main = StartupTest.request(url);
        return mainFrame ? main : (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("isForMainFrame") ? false : method.invoke(main, args));
    }

    /**
     * The description string reappears as "detail" in the error panel.
     */
    static void fail(MainActivity activity, String url, boolean mainFrame) {
        client(activity).onReceivedError(activity.webView, request(url, mainFrame), new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
    }

    static Intent nextStarted(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void linksStayOnAllowedOriginsAndLeaveOtherwise() throws Exception {
        // With "browser" mode, a same-origin https link stays in the WebView and starts nothing.
        // Another origin is handed out as ACTION_VIEW with CATEGORY_BROWSABLE.
        MainActivity activity = loaded("\"externalLinks\":\"browser\"");
        assertFalse(follow(activity, "https://app.example.com/next", true));
        assertNull(nextStarted(activity));

        assertTrue(follow(activity, "https://news.example.org/a", true));
        Intent browser = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://news.example.org/a", browser.getDataString());
        assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));

        // tel: is handed to the system with the URI unchanged.
        assertTrue(follow(activity, "tel:+15550100", true));
        assertEquals("tel:+15550100", nextStarted(activity).getDataString());
    }

    @Test
    public void schemesFramesAndNoAppForALink() throws Exception {
        MainActivity activity = loaded("\"externalLinks\":\"browser\"");
        // file: and content: links are blocked and, as the null check below confirms, start
        // nothing.
        for (String url : new String[] {"file:///sdcard/a.html", "content://x/y"}) {
            assertTrue(url, follow(activity, url, true));
        }
        // These in-page schemes load in place.
        for (String url : new String[] {"blob:https://app.example.com/1", "data:text/html,hi", "about:blank", "javascript:void(0)"}) {
            assertFalse(url, follow(activity, url, true));
        }
        // A sub-frame to another origin is left to the WebView and starts nothing.
        assertFalse(follow(activity, "https://ads.example.org/frame", false));
        assertNull(nextStarted(activity));

        // http on the app's own host is handed out, so the scheme counts when matching the allowed
        // origin.
        assertTrue(follow(activity, "http://app.example.com/plain", true));
        assertEquals("http://app.example.com/plain", nextStarted(activity).getDataString());

        // The intent: URI names a package and a component.
        assertTrue(follow(activity, "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;"
                + "component=com.example.scanner/.Evil;end", true));
        Intent intent = nextStarted(activity);
        // The started Intent keeps no component from the URI and gains CATEGORY_BROWSABLE.
        assertNull(intent.getComponent());
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));

        // checkActivities(true) makes Robolectric's startActivity throw when nothing resolves. The
        // link is still consumed and the shell_no_app_for_link toast is shown.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(follow(activity, "mailto:team@example.com", true));
        assertEquals(activity.getString(ai.selterex.app.shell.R.string.shell_no_app_for_link), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void externalLinksModes() throws Exception {
        // In inApp mode, a link to another origin loads in the WebView.
        MainActivity inApp = loaded("\"externalLinks\":\"inApp\"");
        assertFalse(follow(inApp, "https://news.example.org/a", true));
        assertNull(nextStarted(inApp));

        // With externalLinks unset and a theme color, the test registers a package that offers
        // both a Custom Tabs service and an http VIEW activity.
        MainActivity tabs = loaded("\"theme\":{\"primary\":\"#336699\"}");
        ShadowPackageManager packages = shadowOf(tabs.getPackageManager());
        ComponentName service = new ComponentName("com.example.browser", "com.example.browser.Tabs");
        packages.addServiceIfNotPresent(service);
        packages.addIntentFilterForService(service, new IntentFilter("android.support.customtabs.action.CustomTabsService"));
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        packages.addActivityIfNotPresent(browser);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("http");
        packages.addIntentFilterForActivity(browser, view);
        assertTrue(follow(tabs, "https://news.example.org/a", true));
        Intent tab = nextStarted(tabs);
        assertEquals("com.example.browser", tab.getPackage());
        assertEquals("https://news.example.org/a", tab.getDataString());
        // The toolbar color comes from theme primary: #336699 becomes 0xFF336699.
        assertEquals(0xFF336699, tab.getIntExtra("android.support.customtabs.extra.TOOLBAR_COLOR", 0));
    }

    @Test
    public void mainFrameErrorShowsTheErrorPageAndRetryReloads() throws Exception {
        // The main frame fails before any page has finished loading.
        MainActivity activity = StartupTest.start(AppConfigs.remote(""));
        fail(activity, START, true);
        // The launch overlay is cleared, and the panel shows the error detail with a retry offer
        // in its own WebView.
        assertNull(activity.launchOverlay);
        JSONObject panel = StartupTest.errorPanel(activity);
        assertEquals("net::ERR_NAME_NOT_RESOLVED", panel.getString("detail"));
        assertTrue(panel.getBoolean("retry"));
        WebView errorPage = activity.errorPanel.webView;
        assertEquals(View.VISIBLE, errorPage.getVisibility());

        WebViewClient errorClient = shadowOf(errorPage).getWebViewClient();
        assertTrue(errorClient.shouldOverrideUrlLoading(errorPage, StartupTest.request("https://elsewhere.example.org/")));
        assertEquals(View.VISIBLE, errorPage.getVisibility());
        assertTrue(errorClient.shouldOverrideUrlLoading(errorPage, StartupTest.request("selterex-shell://retry")));
        assertEquals(View.GONE, errorPage.getVisibility());
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
    }

    @Test
    public void subFrameAndSslErrors() throws Exception {
        MainActivity activity = loaded("");
        fail(activity, "https://ads.example.org/frame", false);
        // A sub-frame error neither opens the panel nor marks a reload as pending for when the
        // network returns.
        assertNull(activity.errorPanel);
        assertFalse(activity.networkMonitor.reloadPending);

        boolean[] cancelled = {false};
        // The SslError is null and only cancel is overridden; the client must cancel the load.
        client(activity).onReceivedSslError(activity.webView, new SslErrorHandler() {
            public void cancel() { cancelled[0] = true; }
        }, null);
        assertTrue(cancelled[0]);
    }

    @Test
    public void networkBackAfterAFailedLoadReloads() throws Exception {
        MainActivity activity = StartupTest.start(AppConfigs.remote(""));
        WebView webView = activity.webView;
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // Takes the first callback registered with the shadow ConnectivityManager, expecting the
        // activity to have registered one at start.
        ConnectivityManager.NetworkCallback callback = shadowOf(connectivity).getNetworkCallbacks().iterator().next();
        fail(activity, START, true);
        // After a failed main-frame load, network availability followed by idling reloads once and
        // hides the panel.
        callback.onAvailable(ShadowNetwork.newInstance(1));
        BridgePage.idle();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        assertEquals(View.GONE, activity.errorPanel.webView.getVisibility());
        // A second availability with no new failure leaves the reload count at 1.
        callback.onAvailable(ShadowNetwork.newInstance(1));
        BridgePage.idle();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void rendererCrashRebuildsTheWebViewAndReloads() throws Exception {
        MainActivity activity = loaded("");
        WebView crashed = activity.webView;
        // The inbox URL is recorded as the last load, so the rebuilt view can be checked for it.
        crashed.loadUrl("https://app.example.com/inbox");
        // Returning true reports the crash as handled. The old view is destroyed and a new one
        // inside swipeRefresh loads the same URL.
        assertTrue(client(activity).onRenderProcessGone(crashed, null));
        WebView rebuilt = activity.webView;
        assertNotSame(crashed, rebuilt);
        assertTrue(shadowOf(crashed).wasDestroyCalled());
        assertTrue(rebuilt.getParent() == activity.swipeRefresh);
        assertEquals("https://app.example.com/inbox", shadowOf(rebuilt).getLastLoadedUrl());
        // Running the main looper for 100 ms lets the layout pass reach the new view.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Robolectric's WebView keeps no frame of its own, so the layout pass shows in its measured size.
        assertTrue(rebuilt.getMeasuredWidth() > 0 && rebuilt.getMeasuredWidth() == activity.swipeRefresh.getWidth());
        assertEquals(activity.swipeRefresh.getHeight(), rebuilt.getMeasuredHeight());
        // The refresh listener now reloads the rebuilt view, not the destroyed one.
        refresh(activity.swipeRefresh);
        assertEquals(1, shadowOf(rebuilt).getReloadInvocations());

        // When the crash happens on a foreign URL, the rebuilt view loads START instead of that
        // URL.
        rebuilt.loadUrl("https://elsewhere.example.org/");
        client(activity).onRenderProcessGone(rebuilt, null);
        assertEquals(START, shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void pullToRefreshReloadsAndStopsWhenThePageFinishes() throws Exception {
        MainActivity activity = loaded("");
        SwipeRefreshLayout swipe = activity.swipeRefresh;
        assertTrue(swipe.isEnabled());
        // setRefreshing(true) stands for the spinner a swipe shows, which onPageFinished must
        // clear.
        swipe.setRefreshing(true);
        refresh(swipe);
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
        client(activity).onPageFinished(activity.webView, START);
        assertFalse(swipe.isRefreshing());

        // pullToRefresh false leaves the layout disabled.
        assertFalse(loaded("\"pullToRefresh\":false").swipeRefresh.isEnabled());
    }

    /**
     * The listener is private, so it is read by reflection. getDeclaredField throws if the field
     * name does not exist in the library.
     */
    static void refresh(SwipeRefreshLayout swipe) throws Exception {
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }
}
