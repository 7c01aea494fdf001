/*
 * Tests the device status calls and the bridge's event streams. It checks the first event sent on
 * subscribe, pushes on change, per-stream throttling, events held while the activity is paused,
 * unsubscribe, dispose and subscribe errors. Each test formats its feature list into
 * BridgePage.BRIDGE as a remote config. create() and resume() are split so that network, battery
 * and storage can be staged before the page attaches. Network changes are made on the shadow
 * ConnectivityManager and passed to the registered callbacks by hand, and time moves by idling the
 * main looper.
 */
package ai.selterex.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.BatteryManager;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BridgePage.Recorder.class)
public class StatusAndStreamsTest {
    /**
     * Every feature the status and stream tests need, in the form formatted into
     * BridgePage.BRIDGE.
     */
    static final String ALL = "\"network\",\"battery\",\"storage\",\"lifecycle\",\"screen\",\"keyboard\",\"theme\",\"notifications\"";
    /**
     * Expected network status for the validated, unmetered wifi that network(TRANSPORT_WIFI) sets
     * up; OFFLINE is the status with no default network.
     */
    static final String WIFI = "{\"online\":true,\"kind\":\"wifi\",\"metered\":false}";
    static final String OFFLINE = "{\"online\":false,\"kind\":\"none\",\"metered\":false}";
    ActivityController<MainActivity> controller;
    BridgePage page;

    void create(String features) throws Exception {
        // The config must be in place before create(); the activity is only created here, so
        // device state can be set before resume().
        AppConfigs.use(AppConfigs.remote(String.format(BridgePage.BRIDGE, features)));
        controller = Robolectric.buildActivity(MainActivity.class).create();
    }

    void resume() throws Exception {
        // Runs the rest of the lifecycle up to visible, then attaches the page, finishes loading
        // the start URL and only after that sends hello.
        controller.start().postCreate(null).resume().visible();
        page = new BridgePage(controller.get());
        page.finishLoad("https://app.example.com/start");
        page.hello();
    }

    ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** The default network becomes one with the given transport (wifi: validated, unmetered), or none. */
    void network(int transport) {
        ConnectivityManager cm = connectivity();
        // A negative transport means no network: the default network goes inactive, and
        // getActiveNetwork then yields null.
        shadowOf(cm).setDefaultNetworkActive(transport >= 0);
        Network net = cm.getActiveNetwork();
        if (net != null) {
            // Only wifi gets the internet, validated and not-metered capabilities; other
            // transports carry the bare transport, which is why ethernet is expected to report
            // offline and metered.
            NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
            shadowOf(caps).addTransportType(transport);
            if (transport == NetworkCapabilities.TRANSPORT_WIFI) {
                shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
            }
            shadowOf(cm).setNetworkCapabilities(net, caps);
        }
        // Every registered callback is told directly; when no network remains, onLost is given
        // null.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            if (net != null) {
                callback.onAvailable(net);
            } else {
                callback.onLost(null);
            }
        }
    }

    String subscribe(String stream) throws Exception {
        JSONObject reply = page.call("bridge.subscribe", new JSONObject().put("stream", stream));
        // Fails with the whole reply as the message if subscribing is refused, and returns the sub
        // id.
        assertTrue(String.valueOf(reply), reply.getBoolean("ok"));
        return reply.getJSONObject("d").getString("sub");
    }

    /** The d of each ev event that arrived since the last look, after the workers' earlier tasks landed. */
    String got(String ev) throws Exception {
        // The call's reply is ignored; it is made only for the ordering that the comment above
        // describes.
        page.call("storage.getSpace", new JSONObject());
        StringBuilder out = new StringBuilder();
        List<JSONObject> events = page.events(ev);
        for (JSONObject event : events) {
            out.append(event.getJSONObject("d")).append(';');
        }
        // Removing the returned events means the next look sees only events that arrived after
        // this one.
        page.events.removeAll(events);
        return out.toString();
    }

    static void advance(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void statusMethodsReportTheDevice() throws Exception {
        create(ALL);
        // Network, battery and storage are staged before resume(), so the first status reads see
        // them.
        network(NetworkCapabilities.TRANSPORT_WIFI);
        BatteryManager battery = controller.get().getSystemService(BatteryManager.class);
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 73);
        shadowOf(battery).setIsCharging(true);
        // Registers block counts for the files directory, which storage.getSpace is expected to
        // report as the byte figures below.
        ShadowStatFs.registerStats(controller.get().getFilesDir(), 262244, 20000, 20000);
        resume();
        String[][] expected = {
            {"network.getStatus", WIFI},
            {"battery.getStatus", "{\"level\":0.75,\"charging\":true}"},
            {"storage.getSpace", "{\"freeBytes\":67108864,\"totalBytes\":1073741824}"},
            {"lifecycle.getState", "{\"state\":\"active\",\"previous\":\"background\"}"}};
        // Each status must read the same through the async call and through its Sync getter.
        for (String[] method : expected) {
            assertEquals(method[0], method[1], page.call(method[0], new JSONObject()).getJSONObject("d").toString());
            assertEquals(method[0], method[1], page.getSync(method[0] + "Sync"));
        }
        // Pausing makes the state inactive with previous active; stopping then makes it background
        // with previous inactive.
        controller.pause();
        assertEquals("{\"state\":\"inactive\",\"previous\":\"active\"}",
                page.call("lifecycle.getState", new JSONObject()).getJSONObject("d").toString());
        controller.stop();
        assertEquals("{\"state\":\"background\",\"previous\":\"inactive\"}",
                page.call("lifecycle.getState", new JSONObject()).getJSONObject("d").toString());
    }

    @Test
    public void eachStreamAnswersWithItsIdThenItsFirstEvent() throws Exception {
        create(ALL);
        resume();
        // Each stream and its expected first event; null skips the payload check. The notification
        // stream is expected to send no first event at all.
        String[][] streams = {
            {"insets", null}, {"keyboard", "{\"visible\":false,\"heightDp\":0}"},
            {"orientation", "{\"orientation\":\"portrait\"}"}, {"colorScheme", "{\"colorScheme\":\"light\"}"},
            {"lifecycle", "{\"state\":\"active\",\"previous\":\"background\"}"},
            {"network", "{\"online\":false,\"kind\":\"cellular\",\"metered\":true}"},
            {"battery", "{\"level\":0,\"charging\":false}"}, {"notification", null}};
        String[] subs = new String[streams.length];
        for (int i = 0; i < streams.length; i++) {
            subs[i] = subscribe(streams[i][0]);
        }
        // Time is moved forward and earlier worker tasks are flushed before any events are
        // inspected.
        advance(100);
        got("");
        for (int i = 0; i < streams.length; i++) {
            List<JSONObject> events = page.events(streams[i][0]);
            // Every other stream must send exactly one first event, addressed with version 1, its
            // own sub id and the page's current generation.
            assertEquals(streams[i][0], streams[i][0].equals("notification") ? 0 : 1, events.size());
            if (!events.isEmpty()) {
                JSONObject event = events.get(0);
                assertEquals(1, event.getInt("v"));
                assertEquals(subs[i], event.getString("sub"));
                assertEquals(page.generation, event.getInt("g"));
                if (streams[i][1] != null) {
                    assertEquals(streams[i][1], event.getJSONObject("d").toString());
                }
            }
        }
    }

    @Test
    public void configurationConnectivityAndBatteryChangesArePushed() throws Exception {
        create(ALL);
        resume();
        for (String stream : new String[] {"orientation", "colorScheme", "network", "battery"}) {
            subscribe(stream);
        }
        // Initial events are drained and 300 ms pass before the clear, so throttle windows opened
        // by the first events have passed before the changes under test.
        got("");
        advance(300);
        page.events.clear();
        // Switching to landscape and night mode in a single configuration change must push exactly
        // one event on each of orientation and colorScheme.
        RuntimeEnvironment.setQualifiers("+land-night");
        controller.configurationChange();
        assertEquals("{\"orientation\":\"landscape\"};", got("orientation"));
        assertEquals("{\"colorScheme\":\"dark\"};", got("colorScheme"));
        network(-1);
        assertEquals(OFFLINE + ";", got("network"));
        // Battery changes are not pushed at once: the new level 40 is absent after 29 s and
        // present once 30 s have passed.
        shadowOf(controller.get().getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 40);
        advance(29_000);
        assertEquals("", got("battery"));
        advance(1_000);
        assertEquals("{\"level\":0.4,\"charging\":false};", got("battery"));
    }

    @Test
    public void pausedStreamsHoldTheirEventsUntilResumed() throws Exception {
        create(ALL);
        resume();
        // Notification permission is granted so each notify call succeeds while the activity is
        // paused.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        for (String stream : new String[] {"lifecycle", "network", "notification"}) {
            subscribe(stream);
        }
        got("lifecycle");
        got("network");
        controller.pause();
        // 33 notifications are sent 1.5 s apart while paused; nothing from the three streams may
        // arrive until the activity resumes.
        for (int i = 0; i < 33; i++) {
            advance(1_500);
            JSONObject reply = page.call("notifications.notify", new JSONObject().put("title", "t").put("id", "n" + i));
            assertTrue(reply.toString(), reply.getBoolean("ok"));
        }
        // The network drops and comes back while paused; only the final state is expected after
        // resume.
        network(-1);
        network(NetworkCapabilities.TRANSPORT_WIFI);
        assertEquals("", got("lifecycle") + got("network") + got("notification"));
        controller.stop();
        controller.start();
        controller.resume();
        // The held lifecycle event is the move to background recorded at stop.
        assertEquals("{\"state\":\"background\",\"previous\":\"inactive\"};", got("lifecycle"));
        assertEquals(WIFI + ";", got("network"));
        String shown = got("notification");
        // Of 33 shown notifications only 32 are kept: n0 is lost and n1 carries dropped 1; split
        // ignores the trailing separator, so the count is 32.
        assertTrue(shown, shown.startsWith("{\"id\":\"n1\",\"action\":\"shown\",\"dropped\":1};{\"id\":\"n2\",\"action\":\"shown\"};"));
        assertEquals(32, shown.split(";").length);
        // After 250 ms the return to active is pushed, and from then on network changes arrive at
        // once again.
        advance(250);
        assertEquals("{\"state\":\"active\",\"previous\":\"background\"};", got("lifecycle"));
        network(-1);
        assertEquals(OFFLINE + ";", got("network"));
    }

    @Test
    public void eachStreamKeepsItsThrottlePolicy() throws Exception {
        create(ALL);
        resume();
        subscribe("network");
        subscribe("keyboard");
        got("network");
        advance(300);
        got("keyboard");
        // The first network change goes out at once; the wifi and ethernet changes inside the
        // following window are held back.
        network(-1);
        assertEquals(OFFLINE + ";", got("network"));
        network(NetworkCapabilities.TRANSPORT_WIFI);
        assertEquals("", got("network"));
        network(NetworkCapabilities.TRANSPORT_ETHERNET);
        assertEquals("", got("network"));
        // After 250 ms only the latest held state, ethernet, is pushed; the wifi state in between
        // is never sent.
        advance(250);
        String ethernet = "{\"online\":false,\"kind\":\"ethernet\",\"metered\":true};";
        assertEquals(ethernet, got("network"));
        advance(300);
        // Reporting ethernet again, with the same status, pushes nothing.
        network(NetworkCapabilities.TRANSPORT_ETHERNET);
        advance(300);
        assertEquals("", got("network"));
        // The keyboard height changes to 300 and then to 600 px, 50 ms apart; nothing is pushed 50
        // ms after the second change, and only the final 600 arrives after a further 50 ms.
        for (int bottom : new int[] {300, 600}) {
            ViewCompat.dispatchApplyWindowInsets(controller.get().rootLayout, new WindowInsetsCompat.Builder()
                    .setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, bottom)).build());
            advance(50);
        }
        assertEquals("", got("keyboard"));
        advance(50);
        assertEquals("{\"visible\":true,\"heightDp\":600};", got("keyboard"));
    }

    @Test
    public void unsubscribeStopsEventsOnceTheLastSubscriberLeaves() throws Exception {
        create(ALL);
        resume();
        String first = subscribe("network");
        got("network");
        String second = subscribe("network");
        // A second subscriber to a running stream gets the current value again, addressed only to
        // its own sub id.
        List<JSONObject> replay = page.events("network");
        assertEquals(1, replay.size());
        assertEquals(second, replay.get(0).getString("sub"));
        page.events.clear();
        // Unsubscribing one subscriber answers with an empty object and leaves the other receiving
        // network changes.
        assertEquals("{}", page.call("bridge.unsubscribe", new JSONObject().put("sub", first)).getJSONObject("d").toString());
        advance(300);
        network(-1);
        got("");
        assertEquals(1, page.events("network").size());
        assertEquals(second, page.events("network").get(0).getString("sub"));
        page.events.clear();
        // Once the last subscriber leaves, a change produces no events.
        page.call("bridge.unsubscribe", new JSONObject().put("sub", second));
        advance(300);
        network(NetworkCapabilities.TRANSPORT_WIFI);
        assertEquals("", got("network"));
        // Unsubscribing without a sub id is an argument error.
        assertEquals("E_INVALID_ARG", page.call("bridge.unsubscribe", new JSONObject()).getJSONObject("e").getString("code"));
        // Subscribing again restarts the stream with the current wifi status as its first event.
        subscribe("network");
        assertEquals(WIFI + ";", got("network"));
    }

    @Test
    public void disposeCancelsACallAndBadSubscriptionsGetTheirErrors() throws Exception {
        create("\"permissions\",\"notifications\",\"location\"");
        resume();
        // A notifications permission request is sent without waiting, so it is still pending when
        // dispose names its id.
        page.send(new JSONObject().put("v", 1).put("id", "p1").put("m", "permissions.request")
                .put("a", new JSONObject().put("name", "notifications")).put("t", page.token).put("g", page.generation));
        // dispose itself answers with an empty object, and the disposed call's own reply fails
        // with E_CANCELLED.
        assertEquals("{}", page.call("bridge.dispose", new JSONObject().put("id", "p1")).getJSONObject("d").toString());
        assertEquals("E_CANCELLED", page.reply("p1").getJSONObject("e").getString("code"));
        assertEquals("E_INVALID_ARG", page.call("bridge.dispose", new JSONObject()).getJSONObject("e").getString("code"));
        // Subscribe errors: an unknown stream is unsupported, a missing stream name is an argument
        // error, and battery fails with E_FEATURE_DISABLED because it is not among this test's
        // features. The location stream is unsupported even with the location feature enabled.
        String[][] cases = {
            {"{\"stream\":\"weather\"}", "E_UNSUPPORTED_METHOD", "This app shell does not offer the weather stream."},
            {"{}", "E_INVALID_ARG", null},
            {"{\"stream\":\"battery\"}", "E_FEATURE_DISABLED", "That was not switched on when this app was built."},
            {"{\"stream\":\"location\"}", "E_UNSUPPORTED_METHOD", "This app shell does not offer the location stream."}};
        for (String[] c : cases) {
            JSONObject error = page.call("bridge.subscribe", new JSONObject(c[0])).getJSONObject("e");
            assertEquals(c[0], c[1], error.getString("code"));
            if (c[2] != null) {
                assertEquals(c[2], error.getString("message"));
            }
        }
    }
}
