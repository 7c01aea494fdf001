/*
 * Checks how the shell validates and normalises its packaged app configuration. Each test lays a
 * JSON document over the shipped asset through AppConfigs and starts MainActivity through
 * StartupTest. It then reads either the resulting ShellConfig or, for a refused document, the
 * error panel's message. A refusal shows as the activity never creating its WebView. Later cases
 * in a test reuse the started activity and call WebShellUtils.loadAppConfig after swapping the
 * asset, so only the first document in each test goes through a full startup.
 */
package ai.selterex.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.shell.ColorScheme;
import app.shell.ExternalOpenMode;
import app.shell.FeatureFlags;
import app.shell.OrientationMode;
import app.shell.ShellConfig;
import app.shell.web.WebShellUtils;
import java.util.Arrays;
import java.util.HashSet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppConfigRulesTest {

    /**
     * The v1 schema member every accepted document needs; tests splice it in as the first member
     * of an object literal.
     */
    private static final String SCHEMA = "\"schema\":\"selterex.appshell.config.v1\"";

    /**
     * Starts the shell with json, requires that no WebView was created, then returns the text the
     * error panel shows; the assertNull fails first when a document is accepted instead of
     * refused.
     */
    private static String refusal(String json) throws Exception {
        MainActivity activity = StartupTest.start(json);
        assertNull(activity.webView);
        return StartupTest.errorPanel(activity).getString("message");
    }

    /**
     * Swaps the asset and parses it again without restarting the activity, so it checks parsing
     * only and not the startup path that refusal depends on.
     */
    private static ShellConfig reload(MainActivity activity, String json) throws Exception {
        AppConfigs.use(json);
        return WebShellUtils.loadAppConfig(activity);
    }

    @Test
    public void documentMustBeJsonWithTheV1Schema() throws Exception {
        // Non-JSON text fails before any schema check, while a missing schema member and an empty
        // schema string get the same message.
        assertEquals("The app configuration is not valid JSON.", refusal("schema: v1"));
        assertEquals("The app configuration does not declare a schema.",
                refusal("{\"mode\":\"remote\",\"url\":\"https://app.example.com/\"}"));
        assertEquals("The app configuration does not declare a schema.", refusal("{\"schema\":\"\"}"));
        // A well-formed but unknown schema name is reported as a newer-shell package, quoting the
        // declared name back.
        assertEquals("This app was packaged for a newer version of the shell (configuration schema \"selterex.appshell.config.v2\")."
                + " Please update the app.", refusal("{\"schema\":\"selterex.appshell.config.v2\"}"));
    }

    @Test
    public void unknownModeIsRefused() throws Exception {
        // Mode matching is case-sensitive: "Remote" is refused, though "bundled" is accepted
        // further down.
        assertEquals("Unsupported mode \"Remote\".",
                refusal("{" + SCHEMA + ",\"mode\":\"Remote\",\"url\":\"https://app.example.com/\"}"));
    }

    @Test
    public void urlRules() throws Exception {
        String https = "The app URL must be an https:// address.";
        // A missing url and an https URL with no host give the same message.
        assertEquals(https, refusal("{" + SCHEMA + "}"));
        assertEquals(https, refusal("{" + SCHEMA + ",\"url\":\"https:///start\"}"));
        // Surrounding spaces are trimmed and an upper-case scheme passes the https check, but the
        // stored url keeps the scheme's original case.
        MainActivity activity = StartupTest.start("{" + SCHEMA + ",\"url\":\"  HTTPS://app.example.com/start \"}");
        assertEquals("HTTPS://app.example.com/start", activity.appConfig.url);
        // In bundled mode a url off the asset host is replaced by the asset host's index.html,
        // while a url already on that host is kept as given.
        assertEquals("https://appassets.androidplatform.net/index.html",
                reload(activity, "{" + SCHEMA + ",\"mode\":\"bundled\",\"url\":\"https://app.example.com/\"}").url);
        assertEquals("https://appassets.androidplatform.net/app/main.html",
                reload(activity, "{" + SCHEMA + ",\"mode\":\"bundled\",\"url\":\"https://appassets.androidplatform.net/app/main.html\"}").url);
    }

    @Test
    public void allowedOriginsAreNormalisedAndIncludeTheStartOrigin() throws Exception {
        // Entries are trimmed, lower-cased and cut down to scheme, host and port, with the default
        // port made explicit (443 for https, 80 for http); the ftp entry, the empty string and the
        // number 7 are skipped, and the start URL's origin is added.
        MainActivity activity = StartupTest.start("{" + SCHEMA + ",\"url\":\"https://app.example.com:8443/start\","
                + "\"allowedOrigins\":[\" HTTPS://Cdn.Example.com/assets \",\"http://legacy.example.com\",\"ftp://files.example.com\","
                + "\"\",7,\"https://pay.example.com:443\"]}");
        assertEquals(new HashSet<>(Arrays.asList("https://cdn.example.com:443", "http://legacy.example.com:80",
                "https://pay.example.com:443", "https://app.example.com:8443")), activity.appConfig.allowedOrigins.origins);
        // The start host without its 8443 port is a different origin from the allowed
        // app.example.com:8443, so it is refused.
        assertTrue(activity.appConfig.allowedOrigins.allowsUrl("https://pay.example.com/checkout"));
        assertFalse(activity.appConfig.allowedOrigins.allowsUrl("https://app.example.com/start"));
        // A bundled document with no allowedOrigins ends up with the asset host's origin alone.
        assertEquals(new HashSet<>(Arrays.asList("https://appassets.androidplatform.net:443")),
                reload(activity, "{" + SCHEMA + ",\"mode\":\"bundled\"}").allowedOrigins.origins);
    }

    @Test
    public void defaultsAndSectionValues() throws Exception {
        // Every value here is blank or invalid, so each field falls back to its default: "g" is
        // not a hex digit, "sideways" is no orientation, and a bridge whose only namespace is
        // blank leaves no bridge at all.
        MainActivity activity = StartupTest.start("{" + SCHEMA + ",\"url\":\"https://app.example.com/\",\"name\":\"  \","
                + "\"theme\":{\"primary\":\"#0f0f0g\"},\"orientation\":\"sideways\",\"bridge\":{\"namespaces\":[\" \"]}}");
        ShellConfig config = activity.appConfig;
        assertEquals("App", config.name);
        assertEquals(-15763858, config.theme.primaryColor);
        assertEquals(-1, config.theme.backgroundColor);
        assertEquals(ColorScheme.DARK, config.theme.colorScheme);
        assertEquals("", config.theme.splashTitle);
        assertEquals(OrientationMode.AUTO, config.orientation);
        assertEquals(ExternalOpenMode.CUSTOM_TABS, config.openMode);
        assertTrue(config.pullToRefresh);
        assertNull(config.bridge);
        FeatureFlags features = config.features;
        // With no features section, only downloads and haptic feedback are on, and the bridge mode
        // is "legacy".
        assertEquals(Arrays.asList(false, false, false, false, true, false, true, false, "legacy"), Arrays.asList(features.camera,
                features.microphone, features.geolocation, features.notifications, features.allowDownloads,
                features.autoplayMedia, features.hapticFeedback, features.copyAllowed, features.bridgeMode));

        // Nine copies of ten digits give a 90-character title, longer than the 80-character splash
        // title limit.
        StringBuilder longTitle = new StringBuilder();
        for (int i = 0; i < 9; i++) {
            longTitle.append("0123456789");
        }
        // Every section set to a valid value: a three-digit colour with '#' and a six-digit one
        // without it are both accepted and both given a fully opaque alpha.
        ShellConfig set = reload(activity, "{" + SCHEMA + ",\"url\":\"https://app.example.com/\",\"name\":\" Kestrel \","
                + "\"theme\":{\"primary\":\"#abc\",\"background\":\"102030\",\"statusBar\":\"light\",\"splashTitle\":\" " + longTitle + "\"},"
                + "\"orientation\":\"portrait\",\"externalLinks\":\"inApp\",\"pullToRefresh\":false,"
                + "\"bridge\":{\"namespaces\":[\" app \",\"device\"],\"namespace\":\" \",\"sdkVersion\":\" 2.1.0 \"}}");
        assertEquals("Kestrel", set.name);
        // "#abc" expands digit by digit to aabbcc, with alpha ff.
        assertEquals(0xffaabbcc, set.theme.primaryColor);
        assertEquals(0xff102030, set.theme.backgroundColor);
        assertEquals(ColorScheme.LIGHT, set.theme.colorScheme);
        // The leading space is trimmed before the title is cut; cutting first would leave a space
        // plus 79 digits and then only 79 characters after trimming.
        assertEquals(longTitle.substring(0, 80), set.theme.splashTitle);
        assertEquals(OrientationMode.PORTRAIT, set.orientation);
        assertEquals(ExternalOpenMode.IN_APP, set.openMode);
        assertFalse(set.pullToRefresh);
        // Namespace entries are trimmed, a blank namespace name falls back to the default one, and
        // the SDK version is trimmed too.
        assertEquals(new HashSet<>(Arrays.asList("app", "device")), set.bridge.enabledNamespaces);
        assertEquals("OpenAllyApp2Web", set.bridge.namespace);
        assertEquals("2.1.0", set.bridge.sdkVersion);
    }
}
