/*
 * Exercises the page-to-app bridge transport through BridgePage: the hello handshake, the token
 * and generation checks on each call, refusal codes, call time-outs, session resets on navigation,
 * and the handling of events and sync reads across pause and resume. Most tests use the legacy
 * transport, where calls go to the attached sync object and replies come back as evaluated
 * scripts. One test turns on web-message support in the WebView provider, so the same calls travel
 * over the registered port listener instead. The packaged shell/app2web.js is compared against
 * evaluated and registered scripts to see how the start script was installed.
 */
package ai.selterex.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;
import androidx.test.platform.app.InstrumentationRegistry;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewRootImpl;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BridgePage.Recorder.class)
public class BridgeTransportTest {

    @Test
    public void helloThenCallRoundTrip() throws Exception {
        // On the legacy transport the start script is evaluated directly, and has been evaluated
        // twice by the time the page has loaded and said hello.
        BridgePage page = BridgePage.open("app,device,clipboard.read", "");
        assertEquals(2, Collections.frequency(page.recorder().scripts, startScript(page)));

        JSONObject hello = page.hello();
        JSONObject host = hello.getJSONObject("host");
        assertEquals("android-shell", host.getString("kind"));
        assertEquals("android", host.getString("platform"));
        assertEquals("1.4", host.getString("shellVersion"));
        assertEquals("legacy", host.getString("transport"));
        // clipboard.read was requested, but caps lists only app and device, since the legacy
        // transport does not offer clipboard reads.
        assertEquals("[\"app\",\"device\"]", host.getJSONArray("caps").toString());
        assertEquals("2.1.0", host.getString("sdkVersion"));
        // The session token from hello is 32 characters long; each later call carries it together
        // with the generation g.
        assertEquals(32, page.token.length());

        JSONObject reply = page.call("app.getInfo", new JSONObject());
        assertNotNull(reply);
        assertTrue(reply.toString(), reply.getBoolean("ok"));
        // A successful reply carries an ms member alongside ok and d.
        assertTrue(reply.has("ms"));
        assertEquals("ai.selterex.app.shell", reply.getJSONObject("d").getString("packageName"));
    }

    @Test
    public void theWebMessageTransportCarriesTheBridgeWhereTheWebViewOffersIt() throws Exception {
        // Web-message support is a process-wide setting of the provider, so the finally block
        // withdraws it and later tests stay on the legacy transport.
        BridgePage.offerWebMessages();
        try {
            BridgePage page = BridgePage.open("app,clipboard.write,clipboard.read", "");
            List<String> origins = Collections.singletonList("https://app.example.com");
            // With web messages, the app registers the port listener and a document-start script,
            // both limited to the bridge's allowedOriginRules, and does not evaluate the start
            // script itself.
            assertEquals("__oa2wPort", page.provider().listeners.get(0).name);
            assertEquals(origins, page.provider().listeners.get(0).originRules);
            assertEquals(startScript(page), page.provider().scripts.get(0).name);
            assertEquals(origins, page.provider().scripts.get(0).originRules);
            assertFalse(page.recorder().scripts.contains(startScript(page)));

            JSONObject hello = page.hello();
            assertEquals("webmessage", hello.getJSONObject("host").getString("transport"));
            // No token is issued over the port, and calls sent without one still succeed.
            assertFalse(hello.has("token"));
            assertEquals("ai.selterex.app.shell", page.call("app.getInfo", new JSONObject()).getJSONObject("d").getString("packageName"));
            page.call("clipboard.write", new JSONObject().put("text", "over the port"));
            ((ShadowViewRootImpl) Shadow.extract(page.activity.getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(true);
            BridgePage.idle();
            assertEquals("over the port", page.call("clipboard.read", new JSONObject()).getJSONObject("d").getString("text"));

            // Sub-frame calls are answered on the frame's own reply proxy: an allowed origin is
            // told that sub-frames are unsupported, a foreign origin that it is untrusted, and
            // nothing reaches the main-frame page.
            List<String> frame = new ArrayList<>();
            String call = "{\"v\":1,\"id\":\"f\",\"m\":\"app.getInfo\",\"a\":{}}";
            page.deliver(call, false, "https://app.example.com", frame);
            page.deliver(call, false, "https://ads.example.net", frame);
            assertEquals("E_SUBFRAME_UNSUPPORTED", error(new JSONObject(frame.get(0))).getString("code"));
            assertEquals("E_FRAME_UNTRUSTED", error(new JSONObject(frame.get(1))).getString("code"));
            assertTrue(page.received().isEmpty());

            // Destroying the activity removes both the port listener and the document-start
            // script.
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(page.activity);
            assertTrue(page.provider().listeners.isEmpty());
            assertTrue(page.provider().scripts.isEmpty());
        } finally {
            BridgePage.withdrawWebMessages();
        }
    }

    @Test
    public void callsWithoutTheTokenOrOfAnotherGenerationAreDropped() throws Exception {
        BridgePage page = BridgePage.open("ui", "");
        page.received();
        // A token of the same length, made by dropping the first character and appending a letter
        // other than that first character.
        String wrong = page.token.substring(1) + (page.token.charAt(0) == 'a' ? 'b' : 'a');
        JSONObject call = new JSONObject().put("v", 1).put("id", "x").put("m", "ui.setKeepAwake")
                .put("a", new JSONObject().put("awake", true)).put("g", page.generation);
        // Three calls are dropped with no reply at all: one with no token, one with the wrong
        // token, and one with the right token but the previous generation; the keep-awake flag
        // must stay off.
        page.send(call);
        page.send(new JSONObject(call.toString()).put("t", wrong));
        page.send(new JSONObject(call.toString()).put("t", page.token).put("g", page.generation - 1));
        assertTrue(page.received().isEmpty());
        assertEquals(0, page.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Only the call with both the right token and the current generation is answered and
        // applied.
        page.send(new JSONObject(call.toString()).put("t", page.token));
        assertTrue(page.received().get(0).getBoolean("ok"));
        assertTrue((page.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void refusedCallsSayWhy() throws Exception {
        BridgePage page = BridgePage.open("app,clipboard.read,files", "");
        // An unknown method of an enabled namespace is refused as unsupported.
        JSONObject e = error(page.call("app.fly", new JSONObject()));
        assertEquals("E_UNSUPPORTED_METHOD", e.getString("code"));

        // device was not enabled, so the call reports the disabled feature together with a remedy
        // that mentions the Builder.
        e = error(page.call("device.getInfo", new JSONObject()));
        assertEquals("E_FEATURE_DISABLED", e.getString("code"));
        assertEquals("device", e.getJSONObject("detail").getString("feature"));
        assertTrue(e.getJSONObject("detail").getString("remedy").contains("Builder"));

        // These methods are enabled but refused on the legacy transport, with detail naming the
        // transport.
        for (String gated : new String[] {"clipboard.read", "files.pickFiles"}) {
            e = error(page.call(gated, new JSONObject()));
            assertEquals("E_UNSUPPORTED_METHOD", e.getString("code"));
            assertEquals("legacy", e.getJSONObject("detail").getString("transport"));
        }
    }

    @Test
    public void aCallThatMissesItsTimeOutFails() throws Exception {
        BridgePage page = BridgePage.open("permissions,notifications", "");
        // The request is left unanswered: nothing has arrived after 169 seconds of main-looper
        // time, and an E_TIMEOUT error has arrived by 171.
        page.send(new JSONObject().put("v", 1).put("id", "p").put("m", "permissions.request").put("t", page.token)
                .put("g", page.generation).put("a", new JSONObject().put("name", "notifications").put("precise", false)));
        ShadowLooper.idleMainLooper(169, TimeUnit.SECONDS);
        assertTrue(page.received().isEmpty());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("E_TIMEOUT", error(page.reply("p")).getString("code"));
    }

    @Test
    public void navigationResetsTheSessionAndForeignOriginsDetach() throws Exception {
        BridgePage page = BridgePage.open("app", "");
        String token = page.token;
        int generation = page.generation;
        // Sync reads return their JSON text straight from the sync object.
        assertEquals("ai.selterex.app.shell", new JSONObject(page.getSync("app.getInfoSync")).getString("packageName"));

        // A finished load on an allowed origin emits bridge.reset with the next generation; after
        // a new hello the token differs and calls work again.
        page.finishLoad("https://app.example.com/next");
        List<JSONObject> resets = page.events("bridge.reset");
        assertEquals(generation + 1, resets.get(resets.size() - 1).getInt("g"));
        page.hello();
        assertNotEquals(token, page.token);
        assertTrue(page.call("app.getInfo", new JSONObject()).getBoolean("ok"));

        // Loading a foreign origin does not inject the start script; hello still gets a reply, but
        // calls are refused as detached and sync reads return null.
        int scripts = page.recorder().scripts.size();
        page.finishLoad("https://elsewhere.example.org/");
        assertFalse(page.recorder().scripts.subList(scripts, page.recorder().scripts.size()).contains(startScript(page)));
        page.hello();
        assertEquals("E_DETACHED", error(page.call("app.getInfo", new JSONObject())).getString("code"));
        assertNull(page.getSync("app.getInfoSync"));

        // Returning to an allowed origin reattaches the bridge.
        page.finishLoad("https://app.example.com/back");
        page.hello();
        assertTrue(page.call("app.getInfo", new JSONObject()).getBoolean("ok"));
    }

    @Test
    public void pauseHoldsEventsAndSyncReadsKeepTheSnapshotUntilResume() throws Exception {
        BridgePage page = BridgePage.open("lifecycle", "");
        assertTrue(page.call("bridge.subscribe", new JSONObject().put("stream", "lifecycle")).getBoolean("ok"));
        // Marks how many lifecycle events came before the pause, so the check after resume can
        // index the first new one.
        int seen = page.events("lifecycle").size();

        // While paused, lifecycle events are held back; the async state already reads inactive,
        // but the sync read keeps the active snapshot.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(page.activity);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(seen, page.events("lifecycle").size());
        assertEquals("inactive", page.call("lifecycle.getState", new JSONObject()).getJSONObject("d").getString("state"));
        assertEquals("active", new JSONObject(page.getSync("lifecycle.getStateSync")).getString("state"));

        // On resume, the held inactive event is delivered first, and the sync snapshot now records
        // inactive as the previous state.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(page.activity);
        BridgePage.idle();
        List<JSONObject> events = page.events("lifecycle");
        assertEquals("inactive", events.get(seen).getJSONObject("d").getString("state"));
        assertEquals("inactive", new JSONObject(page.getSync("lifecycle.getStateSync")).getString("previous"));
    }

    /**
     * Fails with the whole reply as the message when ok is true; otherwise returns its e error
     * object.
     */
    static JSONObject error(JSONObject reply) throws Exception {
        assertFalse(String.valueOf(reply), reply.getBoolean("ok"));
        return reply.getJSONObject("e");
    }

    /**
     * Reads the packaged start script as UTF-8 so tests can look for it among evaluated scripts or
     * registered document-start scripts.
     */
    static String startScript(BridgePage page) throws Exception {
        try (InputStream in = page.activity.getAssets().open("shell/app2web.js")) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }
}
