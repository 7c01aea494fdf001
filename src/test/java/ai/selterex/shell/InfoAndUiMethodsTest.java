/*
 * Robolectric tests for the app, device and ui bridge methods. Each async call's payload under "d"
 * is compared with the JSON string from its matching ...Sync getter, read through page.getSync.
 * Configuration qualifiers fix locale, orientation, night mode and density, so the expected values
 * can be exact. The ui write tests inspect window state on the activity: root background, status
 * bar appearance through the WindowCompat insets controller, requested orientation and the
 * keep-screen-on flag. They also check that this state is undone when the next page loads, and
 * that bad arguments fail with E_INVALID_ARG without touching it.
 */
package ai.selterex.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.WindowManager;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BridgePage.Recorder.class)
public class InfoAndUiMethodsTest {

    /**
     * Capability list passed to BridgePage.open; the namespaces not in it are expected to be
     * switched off.
     */
    static final String ALL = "app,device,screen,keyboard,theme,ui";

    static JSONObject data(JSONObject reply) throws Exception {
        // String.valueOf keeps the message building safe when the reply is null, so a missing
        // reply fails with "null" as its text.
        assertTrue(String.valueOf(reply), reply != null && reply.getBoolean("ok"));
        return reply.getJSONObject("d");
    }

    static String code(BridgePage page, String method, JSONObject args) throws Exception {
        JSONObject reply = page.call(method, args);
        assertFalse(String.valueOf(reply), reply.getBoolean("ok"));
        return reply.getJSONObject("e").getString("code");
    }

    /**
     * True means the status bar content is drawn for a light background. In the tests, style
     * "light" yields false and "dark" yields true.
     */
    static boolean lightBars(MainActivity activity) {
        return WindowCompat.getInsetsController(activity.getWindow(), activity.rootLayout).isAppearanceLightStatusBars();
    }

    @Test
    public void appInfoAndCapabilitiesDescribeTheBuild() throws Exception {
        // Granting CAMERA before the page opens makes "camera" the only entry in
        // permissions.granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        // The configured name " Kestrel " must come back trimmed. buildId passes through
        // unchanged, while version and package values come from the build.
        BridgePage page = BridgePage.open(ALL + ",clipboard.read", "\"name\":\" Kestrel \",\"build\":{\"buildId\":\"b-42\"}");
        JSONObject info = data(page.call("app.getInfo", new JSONObject()));
        assertEquals("{\"name\":\"Kestrel\",\"versionName\":\"0.1.0\",\"versionCode\":1,\"packageName\":\"ai.selterex.app.shell\","
                + "\"buildId\":\"b-42\",\"shellVersion\":\"1.4\"}", info.toString());
        // The sync getter returns exactly the same JSON text as the async payload.
        assertEquals(info.toString(), page.getSync("app.getInfoSync"));
        // These getters belong to storage, network and lifecycle, none of which is in the opened
        // caps, so each returns null.
        for (String off : new String[] {"storage.getSpaceSync", "network.getStatusSync", "lifecycle.getStateSync"}) {
            assertNull(off, page.getSync(off));
        }
        JSONObject caps = data(page.call("app.getCapabilities", new JSONObject()));
        // Caps come back sorted, and "clipboard.read", though configured, is not listed.
        assertEquals("[\"app\",\"device\",\"keyboard\",\"screen\",\"theme\",\"ui\"]", caps.getJSONArray("caps").toString());
        assertEquals("legacy", caps.getString("transport"));
        // All four declared permissions are listed whether granted or not.
        assertEquals("[\"camera\",\"location\",\"microphone\",\"notifications\"]", caps.getJSONArray("declaredPermissions").toString());
        assertEquals("[\"camera\"]", caps.getJSONObject("permissions").getJSONArray("granted").toString());
    }

    @Test
    @Config(qualifiers = "fr-rCA")
    public void deviceInfoAndLocaleComeFromTheDevice() throws Exception {
        BridgePage page = BridgePage.open(ALL, "");
        JSONObject device = data(page.call("device.getInfo", new JSONObject()));
        assertEquals("android", device.getString("platform"));
        assertEquals(Build.VERSION.SDK_INT, device.getInt("sdkInt"));
        assertEquals(Build.MODEL, device.getString("model"));
        assertEquals(device.toString(), page.getSync("device.getInfoSync"));
        JSONObject locale = data(page.call("device.getLocale", new JSONObject()));
        // The fr-rCA qualifier is reported as the language tag "fr-CA", with a one-entry tag list.
        assertEquals("fr-CA", locale.getString("languageTag"));
        assertEquals("[\"fr-CA\"]", locale.getJSONArray("languageTags").toString());
    }

    @Test
    @Config(qualifiers = "land-night-xhdpi")
    public void uiReadsPublishTheWindowInDp() throws Exception {
        BridgePage page = BridgePage.open(ALL, "");
        // Pixel insets at xhdpi (scale 2.0, 320 dpi) map to dp as follows. Status bar top 48 px
        // becomes top 24, and navigation right 20 px becomes right 10. The IME bottom of 600 px
        // shows only as keyboard heightDp 300 with visible true, while inset bottom stays 0.
        WindowInsetsCompat insets = new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.statusBars(), Insets.of(0, 48, 0, 0))
                .setInsets(WindowInsetsCompat.Type.navigationBars(), Insets.of(0, 0, 20, 0))
                .setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, 600)).build();
        ViewCompat.dispatchApplyWindowInsets(page.activity.rootLayout, insets);
        // Each name X maps to ui.getX and ui.getXSync, and both must give this exact string.
        String[][] expected = {
            {"Insets", "{\"top\":24,\"right\":10,\"bottom\":0,\"left\":0}"},
            {"Keyboard", "{\"visible\":true,\"heightDp\":300}"},
            {"Orientation", "{\"orientation\":\"landscape\"}"},
            {"ColorScheme", "{\"colorScheme\":\"dark\"}"},
        };
        for (String[] pair : expected) {
            assertEquals(pair[0], pair[1], data(page.call("ui.get" + pair[0], new JSONObject())).toString());
            assertEquals(pair[0], pair[1], page.getSync("ui.get" + pair[0] + "Sync"));
        }
        JSONObject metrics = data(page.call("ui.getMetrics", new JSONObject()));
        assertEquals(2.0, metrics.getDouble("scale"), 0);
        assertEquals(320, metrics.getInt("densityDpi"));
        assertEquals("landscape", metrics.getString("orientation"));
        assertEquals(metrics.toString(), page.getSync("ui.getMetricsSync"));
    }

    @Test
    public void uiControlsChangeTheWindowUntilThePageLeaves() throws Exception {
        // The configured landscape orientation is the baseline that "auto" and a page change
        // return to.
        BridgePage page = BridgePage.open(ALL, "\"orientation\":\"landscape\"");
        MainActivity activity = page.activity;
        // With only a background color, the root becomes opaque 0xFFF0F0F0. For this light color
        // the bars end up with light appearance.
        data(page.call("ui.setStatusBar", new JSONObject().put("backgroundColor", "#F0F0F0")));
        assertEquals(0xFFF0F0F0, ((ColorDrawable) activity.rootLayout.getBackground()).getColor());
        assertTrue(lightBars(activity));
        // An explicit style overrides the appearance that would otherwise follow the color.
        data(page.call("ui.setStatusBar", new JSONObject().put("style", "light").put("backgroundColor", "#F0F0F0")));
        assertFalse(lightBars(activity));
        data(page.call("ui.setStatusBar", new JSONObject().put("style", "dark")));
        assertTrue(lightBars(activity));

        data(page.call("ui.lockOrientation", new JSONObject().put("lock", "portrait")));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT, activity.getRequestedOrientation());
        // "auto" returns to the configured USER_LANDSCAPE, not to an unspecified orientation.
        data(page.call("ui.lockOrientation", new JSONObject().put("lock", "auto")));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE, activity.getRequestedOrientation());
        // Portrait is locked again so the page change below has a lock to undo.
        data(page.call("ui.lockOrientation", new JSONObject().put("lock", "portrait")));

        data(page.call("ui.setKeepAwake", new JSONObject().put("awake", true)));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Loading another page clears keep-awake and restores the configured orientation.
        page.finishLoad("https://app.example.com/next");
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void uiControlsRejectBadArguments() throws Exception {
        BridgePage page = BridgePage.open(ALL, "");
        // The background is recorded so a failed color parse can be shown to change nothing.
        int background = ((ColorDrawable) page.activity.rootLayout.getBackground()).getColor();
        // "blue" is not accepted as a color, and "sepia" is not a known style.
        assertEquals("E_INVALID_ARG", code(page, "ui.setStatusBar", new JSONObject().put("backgroundColor", "blue")));
        assertEquals("E_INVALID_ARG", code(page, "ui.setStatusBar", new JSONObject().put("style", "sepia")));
        assertEquals(background, ((ColorDrawable) page.activity.rootLayout.getBackground()).getColor());
        assertEquals("E_INVALID_ARG", code(page, "ui.lockOrientation", new JSONObject().put("lock", "upside")));
        // awake must be a boolean, so the string "yes" is rejected.
        assertEquals("E_INVALID_ARG", code(page, "ui.setKeepAwake", new JSONObject().put("awake", "yes")));
    }
}
