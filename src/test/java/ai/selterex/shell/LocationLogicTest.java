/*
 * Checks the location bridge calls and the location stream against Robolectric's shadow
 * LocationManager. Before each test both providers are switched off and
 * BridgePage.offerWebMessages is called; tearDown withdraws it again. Each test then grants both
 * location permissions, enables only the providers it names and opens a page with the "location"
 * feature. It then feeds simulated fixes or moves the main looper's clock, and checks replies and
 * events with the helpers imported from LocationPermissionsTest.
 */
package ai.selterex.shell;

import static ai.selterex.shell.LocationPermissionsTest.COARSE;
import static ai.selterex.shell.LocationPermissionsTest.FINE;
import static ai.selterex.shell.LocationPermissionsTest.answered;
import static ai.selterex.shell.LocationPermissionsTest.args;
import static ai.selterex.shell.LocationPermissionsTest.data;
import static ai.selterex.shell.LocationPermissionsTest.error;
import static ai.selterex.shell.LocationPermissionsTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BridgePage.Recorder.class)
public class LocationLogicTest {

    /**
     * Shadow of the application's LocationManager, fetched again in every setUp; tests use it to
     * switch providers, plant last-known fixes, simulate fixes and read which requests are still
     * registered.
     */
    ShadowLocationManager manager;

    @Before
    public void setUp() {
        BridgePage.offerWebMessages();
        manager = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        // Starting with every provider off means open() with no arguments gives the no-provider
        // case, and each test turns on only what it passes to open.
        manager.setProviderEnabled("gps", false);
        manager.setProviderEnabled("network", false);
    }

    @After
    public void tearDown() {
        BridgePage.withdrawWebMessages();
    }

    /**
     * Longitude is always 13.4, so assertions tell fixes apart by latitude alone; time is the
     * wall-clock stamp that comes back as timestampMs, while the elapsed-realtime stamp follows
     * the shadow clock.
     */
    static Location fix(String provider, double latitude, float accuracy, long time) {
        Location fix = new Location(provider);
        fix.setLatitude(latitude);
        fix.setLongitude(13.4);
        fix.setAccuracy(accuracy);
        fix.setTime(time);
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    /**
     * Runs every main-looper task that falls due within ms and moves the shadow clock forward by
     * that much; this is how timeouts and throttle windows are reached.
     */
    static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * Permissions are granted and providers enabled before the page opens, so the page starts with
     * location fully available.
     */
    BridgePage open(String... providers) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(COARSE, FINE);
        for (String provider : providers) {
            manager.setProviderEnabled(provider, true);
        }
        return BridgePage.open("location", "");
    }

    @Test
    public void getLocationAnswersWithTheProvidersFix() throws Exception {
        BridgePage page = open("gps");
        // send does not wait for a reply, because the answer only comes after a fix is simulated;
        // the reply is read afterwards with page.reply.
        send(page, "g1", "location.getLocation", "{\"precise\":true}");
        manager.simulateLocation(fix("gps", 52.5, 8f, 1700000000000L));
        // The float accuracy 8f is expected to serialise as the integer 8, and timestampMs is the
        // fix's own time rather than the time of the call.
        assertEquals("{\"latitude\":52.5,\"longitude\":13.4,\"accuracyM\":8,\"timestampMs\":1700000000000}",
                data(page.reply("g1")).toString());
    }

    @Test
    public void preciseWaitsForGpsOtherwiseTheFirstFixWins() throws Exception {
        BridgePage page = open("gps", "network");
        // With precise set, the network fix at latitude 2 must not answer the call; the gps fix at
        // latitude 1 that follows does.
        send(page, "g1", "location.getLocation", "{\"precise\":true}");
        manager.simulateLocation(fix("network", 2, 50f, 1700000000000L));
        BridgePage.idle();
        assertFalse(answered(page, "g1"));
        manager.simulateLocation(fix("gps", 1, 5f, 1700000001000L));
        assertEquals(1, data(page.reply("g1")).getDouble("latitude"), 0);

        later(60000);
        // A call without precise takes the first fix from any provider: the network fix at
        // latitude 3 answers it, and no gps request is left registered afterwards.
        send(page, "g2", "location.getLocation", "{}");
        manager.simulateLocation(fix("network", 3, 50f, 1700000090000L));
        assertEquals(3, data(page.reply("g2")).getDouble("latitude"), 0);
        assertTrue(manager.getLocationRequests("gps").isEmpty());
    }

    @Test
    public void getLastKnownGivesTheLastFixOrNothing() throws Exception {
        BridgePage page = open("network");
        // With no last-known fix the reply is still ok, with an empty object as data rather than
        // an error.
        assertEquals("{}", data(page.call("location.getLastKnown", args("{}"))).toString());
        manager.setLastKnownLocation("network", fix("network", 48.1, 30f, 1700000000000L));
        assertEquals(48.1, data(page.call("location.getLastKnown", args("{}"))).getDouble("latitude"), 0);
    }

    @Test
    public void getLocationReportsWhyNoFixCanCome() throws Exception {
        // With permissions granted but no provider enabled, the reason is no-provider; once
        // location is switched off for the whole device, the same call reports services-off
        // instead.
        BridgePage page = open();
        JSONObject e = error(page.call("location.getLocation", args("{}")));
        assertEquals("E_UNAVAILABLE", e.getString("code"));
        assertEquals("no-provider", e.getJSONObject("detail").getString("reason"));
        manager.setLocationEnabled(false);
        e = error(page.call("location.getLocation", args("{}")));
        assertEquals("E_UNAVAILABLE", e.getString("code"));
        assertEquals("services-off", e.getJSONObject("detail").getString("reason"));
    }

    @Test
    public void getLocationTimesOutOrNeedsThePermission() throws Exception {
        BridgePage page = open("network");
        send(page, "g1", "location.getLocation", "{\"timeoutMs\":1000}");
        // With timeoutMs 1000, the call is still pending at 999 ms and fails with E_TIMEOUT at
        // exactly 1000 ms.
        later(999);
        assertFalse(answered(page, "g1"));
        later(1);
        assertEquals("E_TIMEOUT", error(page.reply("g1")).getString("code"));

        // Once a last-known fix exists, a call that times out with no new fix answers with that
        // fix (latitude 48.1) instead of E_TIMEOUT.
        manager.setLastKnownLocation("network", fix("network", 48.1, 30f, 1700000000000L));
        later(60000);
        send(page, "g2", "location.getLocation", "{\"timeoutMs\":1000}");
        later(1000);
        assertEquals(48.1, data(page.reply("g2")).getDouble("latitude"), 0);

        // Without permission the call fails at once, and detail.permission names the coarse
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(COARSE, FINE);
        JSONObject e = error(page.call("location.getLocation", args("{}")));
        assertEquals("E_PERMISSION_DENIED", e.getString("code"));
        assertEquals(COARSE, e.getJSONObject("detail").getString("permission"));
    }

    @Test
    public void streamPushesThrottledFixesUntilUnsubscribed() throws Exception {
        BridgePage page = open("gps", "network");
        // Subscribes to the stream with precise set and a minimum interval of one second between
        // events; the reply's sub id tags every event.
        String sub = data(page.call("bridge.subscribe", args("{\"stream\":\"location\",\"precise\":true,\"minIntervalMs\":1000}")))
                .getString("sub");
        long t = 1700000000000L;
        // Four fixes arrive five seconds apart on the looper clock: gps at t, network at t+5000,
        // network at t+10000, then gps stamped t+9000.
        long[] times = {t, t + 5000, t + 10000, t + 9000};
        String[] providers = {"gps", "network", "network", "gps"};
        for (int i = 0; i < 4; i++) {
            manager.simulateLocation(fix(providers[i], i + 1, 5f, times[i]));
            later(5000);
        }
        // Only the first and third fixes are expected: the network fix five seconds after the gps
        // fix is not pushed, the later network fix is, and the last gps fix is not, because its
        // stamp t+9000 is older than the t+10000 fix already pushed.
        List<JSONObject> events = page.events("location");
        assertEquals(2, events.size());
        assertEquals(sub, events.get(0).getString("sub"));
        assertEquals(1, events.get(0).getJSONObject("d").getDouble("latitude"), 0);
        assertEquals(3, events.get(1).getJSONObject("d").getDouble("latitude"), 0);

        // Unsubscribing must remove the requests on both providers, and a later gps fix adds no
        // event.
        data(page.call("bridge.unsubscribe", args("{\"sub\":\"" + sub + "\"}")));
        assertTrue(manager.getLocationRequests("gps").isEmpty());
        assertTrue(manager.getLocationRequests("network").isEmpty());
        manager.simulateLocation(fix("gps", 5, 5f, t + 20000));
        BridgePage.idle();
        assertEquals(2, page.events("location").size());
    }
}
