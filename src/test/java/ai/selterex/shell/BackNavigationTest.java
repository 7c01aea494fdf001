/*
 * Drives back presses, external-link opening and haptics through a started MainActivity and, for
 * bridge features, a BridgePage playing the web side of the bridge. WebView history is faked on
 * the Robolectric shadow and then reported through the activity's WebViewClient. Once the page
 * turns its back handler on, a back press becomes a navigation.back event carrying a token, and
 * the page answers with navigation.backHandled. The shell's default back action runs on a "not
 * handled" answer, or after roughly a second without one. Package-manager entries are registered
 * so that custom-tab and browser intents resolve.
 */
package ai.selterex.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.webkit.WebView;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The Recorder shadow keeps every evaluated script, which BridgePage needs to read replies and
 * events.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BridgePage.Recorder.class)
public class BackNavigationTest {

    /**
     * Sets what the shadow WebView answers for canGoBack, then reports a history update through
     * the activity's WebViewClient so the activity hears of the change as it would after a real
     * navigation.
     */
    static void history(MainActivity activity, boolean canGoBack) {
        WebView webView = activity.webView;
        shadowOf(webView).setCanGoBack(canGoBack);
        shadowOf(webView).getWebViewClient().doUpdateVisitedHistory(webView, webView.getUrl(), false);
    }

    /**
     * Fails with the whole reply as the message when ok is false; otherwise returns the d payload.
     */
    static JSONObject data(JSONObject reply) throws Exception {
        assertTrue(String.valueOf(reply), reply.getBoolean("ok"));
        return reply.getJSONObject("d");
    }

    /**
     * Answers a navigation.back event: handled true keeps the page's decision, while false lets
     * the shell run its default back action.
     */
    static JSONObject answer(BridgePage page, String token, boolean handled) throws Exception {
        return data(page.call("navigation.backHandled", new JSONObject().put("token", token).put("handled", handled)));
    }

    /**
     * Asserts that exactly count back events have arrived and returns the newest one's token, so
     * each use also checks that no extra event was sent.
     */
    static String lastBackToken(BridgePage page, int count) throws Exception {
        List<JSONObject> events = page.events("navigation.back");
        assertEquals(count, events.size());
        return events.get(count - 1).getJSONObject("d").getString("token");
    }

    @Test
    public void backGoesBackInTheWebViewThenLeaves() throws Exception {
        MainActivity activity = StartupTest.start(AppConfigs.remote(""));
        // With history, a press calls goBack once and the activity stays open.
        history(activity, true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // Without history, the same press finishes the activity, and the goBack count stays at
        // one.
        history(activity, false);
        activity.onBackPressed();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thePageDecidesBackWhileItsHandlerIsOn() throws Exception {
        BridgePage page = BridgePage.open("back", "");
        MainActivity activity = page.activity;
        assertTrue(data(page.call("navigation.setBackHandler", new JSONObject().put("active", true))).getBoolean("applied"));

        // A full-screen custom view takes the first press: the press removes the view from its
        // parent and no event reaches the page.
        View video = new View(activity);
        shadowOf(activity.webView).getWebChromeClient().onShowCustomView(video, () -> { });
        activity.onBackPressed();
        assertNull(video.getParent());
        assertTrue(page.events("navigation.back").isEmpty());

        // The next press goes to the page, and a handled answer means neither goBack nor finish
        // happens even after two seconds.
        activity.onBackPressed();
        assertTrue(answer(page, lastBackToken(page, 1), true).getBoolean("acknowledged"));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(0, shadowOf(activity.webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // A false answer runs the default action, here goBack; a second answer with the same
        // token, or one with an unknown token, is not acknowledged, so each token is good for one
        // answer.
        history(activity, true);
        activity.onBackPressed();
        String token = lastBackToken(page, 2);
        assertTrue(answer(page, token, false).getBoolean("acknowledged"));
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertFalse(answer(page, token, true).getBoolean("acknowledged"));
        assertFalse(answer(page, "nope", true).getBoolean("acknowledged"));

        // With no answer, the default action (finishing, as there is no history) waits: it has not
        // run after 900 ms and has run by 1100 ms.
        history(activity, false);
        activity.onBackPressed();
        lastBackToken(page, 3);
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void navigatingAwayDropsThePageBackHandler() throws Exception {
        BridgePage page = BridgePage.open("back", "");
        page.call("navigation.setBackHandler", new JSONObject().put("active", true));
        // A finished load of a new page plus a fresh hello drops the handler, so back skips the
        // page and, with no history, finishes.
        page.finishLoad("https://app.example.com/next");
        page.hello();
        page.activity.onBackPressed();
        assertTrue(page.events("navigation.back").isEmpty());
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void openExternalFollowsTheConfigAndOpenInAppUsesCustomTabs() throws Exception {
        // externalLinks "browser" makes openExternal launch a plain view intent; the theme colour
        // is set, but openInApp's toolbarColor argument wins below.
        BridgePage page = BridgePage.open("navigation", "\"externalLinks\":\"browser\",\"theme\":{\"primary\":\"#336699\"}");
        MainActivity activity = page.activity;
        // One package offers the custom tabs service and also a browser activity for http view
        // intents, so both kinds of launch can resolve.
        ComponentName service = new ComponentName("com.example.browser", "com.example.browser.Tabs");
        shadowOf(activity.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(activity.getPackageManager()).addIntentFilterForService(service,
                new IntentFilter("android.support.customtabs.action.CustomTabsService"));
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("http");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, view);

        String url = "https://news.example.org/a";
        assertTrue(data(page.call("navigation.openExternal", new JSONObject().put("url", url))).getBoolean("opened"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(url, started.getDataString());
        // No package is set on the intent, so the system chooses the app that opens the link.
        assertNull(started.getPackage());
        // A javascript: URL is declined with opened false rather than an error reply, and nothing
        // is started.
        assertFalse(data(page.call("navigation.openExternal", new JSONObject().put("url", "javascript:alert(1)")))
                .getBoolean("opened"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertTrue(data(page.call("navigation.openInApp", new JSONObject().put("url", url).put("toolbarColor", "#112233")))
                .getBoolean("opened"));
        started = shadowOf(activity).getNextStartedActivity();
        // openInApp targets the package that offers custom tabs, and the toolbar colour is parsed
        // with a fully opaque alpha.
        assertEquals("com.example.browser", started.getPackage());
        assertEquals(0xFF112233, started.getIntExtra("android.support.customtabs.extra.TOOLBAR_COLOR", 0));
        JSONObject refused = page.call("navigation.openInApp", new JSONObject().put("url", "mailto:a@example.org"));
        // A mailto: URL here is an argument error, unlike openExternal's quiet refusal.
        assertEquals("E_INVALID_ARG", refused.getJSONObject("e").getString("code"));
    }

    @Test
    public void vibrateKindsPerformTheirHapticFeedback() throws Exception {
        // VIBRATE is granted before opening; each kind must then produce its own expected constant
        // on the decor view.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.VIBRATE");
        BridgePage page = BridgePage.open("haptics", "");
        View decor = page.activity.getWindow().getDecorView();
        String[] kinds = {"light", "medium", "heavy", "success", "error"};
        int[] constants = {4, 6, 0, 16, 17};
        for (int i = 0; i < kinds.length; i++) {
            JSONObject reply = page.call("haptics.vibrate", new JSONObject().put("kind", kinds[i]));
            assertTrue(kinds[i], data(reply).getBoolean("performed"));
            assertEquals(kinds[i], constants[i], shadowOf(decor).lastHapticFeedbackPerformed());
        }
        // A call with no kind performs the same constant as "medium".
        data(page.call("haptics.vibrate", new JSONObject()));
        assertEquals(6, shadowOf(decor).lastHapticFeedbackPerformed());
        // An unknown kind is refused as an argument error.
        JSONObject refused = page.call("haptics.vibrate", new JSONObject().put("kind", "buzz"));
        assertEquals("E_INVALID_ARG", refused.getJSONObject("e").getString("code"));
    }
}
