package ai.selterex.shell;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.webkit.internal.ApiFeature;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface;
import org.chromium.support_lib_glue.SupportLibReflectionUtil;
import org.chromium.support_lib_glue.WebViewProviderShadow;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Test support: plays the page's side of the app-to-web bridge as assets/shell/app2web.js does. It calls the
 * OpenAllyApp2WebSync object the app attached, and reads the replies and events from what the app evaluates in
 * the WebView (window.__oa2wSettle(...)). Tests that use it run with @Config(shadows = BridgePage.Recorder.class).
 * Where the stand-in WebView provider offers web messages, it posts through the __oa2wPort listener the app registered
 * and reads what the app posts back to the main frame's reply proxy.
 */
final class BridgePage {

    /** Keeps every script the app evaluates, where Robolectric's own WebView keeps only the last. */
    @Implements(WebView.class)
    public static class Recorder extends WebViewProviderShadow {
        /**
         * Every evaluated script, in order; received() reads on from its seen index.
         */
        final List<String> scripts = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    static final String BRIDGE = "\"bridge\":{\"namespaces\":[%s],\"allowedOriginRules\":[\"https://app.example.com\"],"
            + "\"sdkVersion\":\"2.1.0\"}";

    final MainActivity activity;
    final WebView webView;
    final Object sync;
    final boolean overPort;
    final List<String> posted = new ArrayList<>();
    int seenPosted;
    String token;
    int generation;
    int seen;
    int ids;

    BridgePage(MainActivity activity) {
        this.activity = activity;
        this.webView = activity.webView;
        this.sync = shadowOf(webView).getJavascriptInterface("OpenAllyApp2WebSync");
        // Fixed at construction: if setup registered a listener, post() goes over the port for
        // this page's whole life.
        this.overPort = provider() != null && !provider().listeners.isEmpty();
    }

    /** The stand-in WebView provider offers the web-message listener and document-start scripts. */
    static void offerWebMessages() {
        // Call before open(), since overPort is decided right after setup.
        SupportLibReflectionUtil.features.addAll(Arrays.asList("WEB_MESSAGE_LISTENER", "DOCUMENT_START_SCRIPT:1"));
        ApiFeature.webViewFeatures = null;
    }

    static void withdrawWebMessages() {
        // The feature list is static and outlives the test, so every offerWebMessages needs this
        // in a finally.
        SupportLibReflectionUtil.features.clear();
        ApiFeature.webViewFeatures = null;
    }

    SupportLibReflectionUtil.Provider provider() {
        return SupportLibReflectionUtil.webViews.get(webView);
    }

    /** A frame of origin posts json through the kept listener, as the renderer would; its replies land in frameReplies. */
    void deliver(String json, boolean mainFrame, String origin, List<String> frameReplies) {
        // Drives the first registered listener through the boundary interface.
        WebMessageListenerBoundaryInterface port = (WebMessageListenerBoundaryInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebMessageListenerBoundaryInterface.class}, provider().listeners.get(0).listener);
        // The message proxy answers every method with json, and each reply the app posts to this
        // frame is appended to frameReplies.
        port.onPostMessage(webView, (proxy, method, args) -> json, Uri.parse(origin), mainFrame,
                (proxy, method, args) -> frameReplies.add((String) args[0]));
        idle();
    }

    /** Starts MainActivity with a bridge section enabling the given features, on a loaded page, past the hello. */
    static BridgePage open(String features, String extra) throws Exception {
        StringBuilder names = new StringBuilder();
        for (String name : features.split(",")) {
            // "app, device" becomes "app","device" once names are trimmed; an empty features
            // string yields the single name "".
            names.append(names.length() == 0 ? "" : ",").append('"').append(name.trim()).append('"');
        }
        // An empty extra adds nothing, so no trailing comma breaks the JSON.
        AppConfigs.use(AppConfigs.remote(String.format(BRIDGE, names) + (extra.isEmpty() ? "" : "," + extra)));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BridgePage page = new BridgePage(activity);
        page.finishLoad("https://app.example.com/start");
        page.hello();
        return page;
    }

    /** The WebView finished loading url, as the engine would report it. */
    void finishLoad(String url) {
        // Started, then finished, in the order a real load reports them.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        idle();
    }

    Recorder recorder() {
        return (Recorder) Shadow.extract(webView);
    }

    /** Messages the app sent since the last look: settle payloads, as JSON. */
    List<JSONObject> received() throws Exception {
        List<String> scripts = recorder().scripts;
        List<JSONObject> out = new ArrayList<>();
        for (; seen < scripts.size(); seen++) {
            String script = scripts.get(seen);
            // Only settle calls carry messages, so other evaluated scripts, such as the start
            // script, are skipped.
            String settle = "window.__oa2wSettle&&window.__oa2wSettle(";
            if (!script.startsWith(settle)) {
                continue;
            }
            // Takes everything up to the last ')', which is the JS string literal.
            String literal = script.substring(settle.length(), script.lastIndexOf(')'));
            // Wrapping it as {"s":literal} lets JSONObject unescape the literal, and the resulting
            // string is then parsed as the message.
            out.add(new JSONObject(new JSONObject("{\"s\":" + literal + "}").getString("s")));
        }
        // Port replies are added after all script messages, so order across the two transports is
        // not kept.
        for (; seenPosted < posted.size(); seenPosted++) {
            out.add(new JSONObject(posted.get(seenPosted)));
        }
        return out;
    }

    void post(String json) throws Exception {
        if (overPort) {
            deliver(json, true, "https://app.example.com", posted);
            return;
        }
        Method post = sync.getClass().getMethod("post", String.class);
        post.invoke(sync, json);
        idle();
    }

    String getSync(String method) throws Exception {
        return (String) sync.getClass().getMethod("getSync", String.class).invoke(sync, method);
    }

    JSONObject hello() throws Exception {
        post("{\"v\":1,\"hello\":1}");
        for (JSONObject message : received()) {
            if (message.optInt("hello") == 1) {
                // The null default leaves token null when the hello carries none, as over the
                // port.
                token = message.optString("token", null);
                generation = message.getInt("g");
                return message;
            }
        }
        throw new AssertionError("no hello reply");
    }

    /** Sends a call with the page's token and generation, and waits (main looper and workers) for its reply. */
    JSONObject call(String method, JSONObject args) throws Exception {
        // Ids c1, c2, ... are unique per page, so reply() can match them.
        String id = "c" + (++ids);
        send(new JSONObject().put("v", 1).put("id", id).put("m", method).put("a", args).put("t", token).put("g", generation));
        return reply(id);
    }

    void send(JSONObject message) throws Exception {
        post(message.toString());
    }

    /** Events received so far with the given name. */
    final List<JSONObject> events = new ArrayList<>();

    List<JSONObject> events(String name) throws Exception {
        collect();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject event : events) {
            if (name.equals(event.optString("ev"))) {
                out.add(event);
            }
        }
        return out;
    }

    final List<JSONObject> replies = new ArrayList<>();

    private void collect() throws Exception {
        // Messages with ev are events, and everything else counts as a reply.
        for (JSONObject message : received()) {
            (message.has("ev") ? events : replies).add(message);
        }
    }

    /** The reply to call id, or null when none came within two seconds of worker time. */
    JSONObject reply(String id) throws Exception {
        // 200 rounds of a 10 ms sleep give worker threads about two seconds of real time, and each
        // round also runs the main looper.
        for (int i = 0; i < 200; i++) {
            collect();
            for (JSONObject message : replies) {
                if (id.equals(message.optString("id"))) {
                    return message;
                }
            }
            Thread.sleep(10);
            idle();
        }
        return null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
