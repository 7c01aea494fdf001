/*
 * Tests the permissions feature and the refusal of location on the legacy transport, and holds the
 * helpers that LocationLogicTest imports statically. Pages here are opened without
 * BridgePage.offerWebMessages, and their hello reports the transport as "legacy". Permission
 * prompts are driven through the shadow activity. A test reads the last requested permission, and
 * answer() then delivers the result the way the system does. The pending reply is checked
 * afterwards.
 */
package ai.selterex.shell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BridgePage.Recorder.class)
public class LocationPermissionsTest {

    /**
     * Values of the Android manifest constants for coarse and fine location.
     */
    static final String COARSE = "android.permission.ACCESS_COARSE_LOCATION";
    static final String FINE = "android.permission.ACCESS_FINE_LOCATION";

    static JSONObject args(String json) throws Exception {
        return new JSONObject(json);
    }

    /**
     * Asserts the reply failed, with the whole reply as the assertion message, and returns its
     * error object "e".
     */
    static JSONObject error(JSONObject reply) throws Exception {
        assertFalse(reply.toString(), reply.getBoolean("ok"));
        return reply.getJSONObject("e");
    }

    /**
     * Asserts the reply succeeded, with the whole reply as the assertion message, and returns its
     * data object "d".
     */
    static JSONObject data(JSONObject reply) throws Exception {
        assertTrue(reply.toString(), reply.getBoolean("ok"));
        return reply.getJSONObject("d");
    }

    @Test
    public void locationCallsAreNotOfferedOnTheLegacyTransport() throws Exception {
        // A gps provider is enabled and holds a fresh last-known fix, so a refusal cannot come
        // from a missing fix; it can only come from the legacy transport.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(COARSE, FINE);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled("gps", true);
        Location fix = new Location("gps");
        fix.setLatitude(52.5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation("gps", fix);
        BridgePage page = BridgePage.open("location,permissions", "");

        JSONObject host = page.hello().getJSONObject("host");
        assertEquals("legacy", host.getString("transport"));
        // Although both location and permissions were enabled as features, caps lists only
        // permissions on this transport.
        assertEquals("[\"permissions\"]", host.getJSONArray("caps").toString());
        for (String method : new String[] {"location.getLocation", "location.getLastKnown"}) {
            JSONObject e = error(page.call(method, args("{\"precise\":true}")));
            assertEquals("E_UNSUPPORTED_METHOD", e.getString("code"));
            assertEquals("legacy", e.getJSONObject("detail").getString("transport"));
        }
    }

    @Test
    public void locationStreamIsNotOfferedOnTheLegacyTransport() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(COARSE);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled("network", true);
        BridgePage page = BridgePage.open("location", "");
        JSONObject e = error(page.call("bridge.subscribe", args("{\"stream\":\"location\"}")));
        assertEquals("E_UNSUPPORTED_METHOD", e.getString("code"));
        assertEquals("legacy", e.getJSONObject("detail").getString("transport"));
        // The refused subscription must not leave a location request registered on the network
        // provider.
        assertTrue(shadowOf(manager).getLocationRequests("network").isEmpty());
    }

    @Test
    public void checkReportsDeniedThenGranted() throws Exception {
        BridgePage page = BridgePage.open("location,permissions", "");
        // With nothing granted, the group is denied and can still be asked for; granting only
        // COARSE is enough for granted, after which canAsk is false.
        assertEquals("{\"state\":\"denied\",\"canAsk\":true}",
                data(page.call("permissions.check", args("{\"name\":\"location\"}"))).toString());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(COARSE);
        assertEquals("{\"state\":\"granted\",\"canAsk\":false}",
                data(page.call("permissions.check", args("{\"name\":\"location\"}"))).toString());
    }

    @Test
    public void checkReportsUnavailableGroupsAndRejectsUnknownOnes() throws Exception {
        // Camera is enabled as a feature but the device reports no camera, so it is unavailable
        // with reason no-hardware. Location, notifications and microphone are not enabled features
        // here, so each reports not-enabled.
        BridgePage page = BridgePage.open("permissions,media.camera", "");
        JSONObject camera = data(page.call("permissions.check", args("{\"name\":\"camera\"}")));
        assertEquals("unavailable", camera.getString("state"));
        assertEquals("no-hardware", camera.getString("reason"));
        assertFalse(camera.getBoolean("canAsk"));
        for (String name : new String[] {"location", "notifications", "microphone"}) {
            assertEquals("not-enabled", data(page.call("permissions.check", args("{\"name\":\"" + name + "\"}"))).getString("reason"));
        }
        // An unknown group and a missing name both fail with E_INVALID_ARG, and request rejects an
        // unknown group the same way check does.
        for (String bad : new String[] {"{\"name\":\"contacts\"}", "{}"}) {
            assertEquals("E_INVALID_ARG", error(page.call("permissions.check", args(bad))).getString("code"));
        }
        assertEquals("E_INVALID_ARG", error(page.call("permissions.request", args("{\"name\":\"contacts\"}"))).getString("code"));
    }

    /**
     * Builds the full message envelope (version 1, id, method, args, the page's token and
     * generation) and posts it without waiting; its reply is found later in page.replies.
     */
    static void send(BridgePage page, String id, String method, String args) throws Exception {
        page.send(new JSONObject().put("v", 1).put("id", id).put("m", method).put("a", args(args))
                .put("t", page.token).put("g", page.generation));
    }

    static boolean answered(BridgePage page, String id) throws Exception {
        // page.events is called for its effect before page.replies is scanned; its result is
        // discarded.
        page.events("");
        for (JSONObject reply : page.replies) {
            // Any reply carrying the id counts, whether it succeeded or failed.
            if (id.equals(reply.optString("id"))) {
                return true;
            }
        }
        return false;
    }

    /** The system's answer to a prompt, delivered as Android delivers it (which also ends the prompt). */
    static void answer(BridgePage page, PermissionsRequest prompt, int... results) {
        // The permission names are taken from the prompt, and results must follow the same order;
        // -1 is PackageManager.PERMISSION_DENIED and 0 is PERMISSION_GRANTED.
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", prompt.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // Result code -1 is Activity.RESULT_OK; idling afterwards lets the work posted by the
        // result run before the caller checks replies.
        shadowOf(page.activity).internalCallDispatchActivityResult("@android:requestPermissions:", prompt.requestCode, -1, data);
        BridgePage.idle();
    }

    @Test
    public void requestPromptsAndAnswersWithTheStateAfterTheGrant() throws Exception {
        BridgePage page = BridgePage.open("location,permissions", "");
        // precise asks for FINE first and then COARSE in a single prompt, and the reply stays
        // pending until the prompt is answered.
        send(page, "r1", "permissions.request", "{\"name\":\"location\",\"precise\":true}");
        PermissionsRequest prompt = shadowOf(page.activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {FINE, COARSE}, prompt.requestedPermissions);
        assertFalse(answered(page, "r1"));

        // COARSE is granted in the shadow before the answer, so the state read after the prompt
        // ends is granted even though FINE was refused.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(COARSE);
        answer(page, prompt, -1, 0);
        assertEquals("{\"state\":\"granted\",\"canAsk\":false}", data(page.reply("r1")).toString());
    }

    @Test
    public void queuedRequestsWaitTheirTurnAndRefusalBlocks() throws Exception {
        BridgePage page = BridgePage.open("location,permissions,media.camera", "");
        // The device must report a camera; otherwise the camera request would answer unavailable
        // without a prompt.
        shadowOf(page.activity.getPackageManager()).setSystemFeature("android.hardware.camera.any", true);
        // Two requests are sent back to back, but only the first prompt, for COARSE, is shown; the
        // camera prompt waits until the first one is answered.
        send(page, "r1", "permissions.request", "{\"name\":\"location\"}");
        send(page, "r2", "permissions.request", "{\"name\":\"camera\"}");
        PermissionsRequest first = shadowOf(page.activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {COARSE}, first.requestedPermissions);

        // A refusal with no rationale flag set reads as blocked with canAsk false, and only then
        // does the queued camera prompt appear.
        answer(page, first, -1);
        assertEquals("{\"state\":\"blocked\",\"canAsk\":false}", data(page.reply("r1")).toString());
        PermissionsRequest second = shadowOf(page.activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {"android.permission.CAMERA"}, second.requestedPermissions);
        assertFalse(answered(page, "r2"));
        answer(page, second, -1);
        assertEquals("blocked", data(page.reply("r2")).getString("state"));

        // Once the system would show a rationale for COARSE, the request answers denied with
        // canAsk true straight away, and no new prompt is raised: the last prompt is still the
        // camera one.
        shadowOf(page.activity.getPackageManager()).setShouldShowRequestPermissionRationale(COARSE, true);
        assertEquals("{\"state\":\"denied\",\"canAsk\":true}",
                data(page.call("permissions.request", args("{\"name\":\"location\"}"))).toString());
        assertEquals(second, shadowOf(page.activity).getLastRequestedPermission());
    }

    @Test
    public void openSettingsStartsTheAppsDetailsScreen() throws Exception {
        BridgePage page = BridgePage.open("permissions", "");
        // Exactly one activity is started: the app's details screen for package
        // ai.selterex.app.shell; a second read finds nothing more.
        assertTrue(data(page.call("permissions.openSettings", new JSONObject())).getBoolean("opened"));
        Intent started = shadowOf(page.activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", started.getAction());
        assertEquals(Uri.fromParts("package", "ai.selterex.app.shell", null), started.getData());
        assertNull(shadowOf(page.activity).getNextStartedActivity());
    }
}
