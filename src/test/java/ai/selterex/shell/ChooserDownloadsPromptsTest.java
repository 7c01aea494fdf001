/*
 * Drives the shell's WebChromeClient, download listener and permission prompts inside Robolectric
 * and checks what reaches the page and the system. Each test opens a loaded MainActivity through
 * open, which grants the chosen runtime permissions first and reports a camera feature, then fires
 * a callback on the WebView's shadow clients. Launched intents are taken from the activity shadow
 * with next and answered with receiveResult. Runtime-permission requests also appear as launched
 * intents, and answer replies to them with results in the order the names were asked. Picked,
 * Prompt and geo record what the code under test hands back so that assertions can inspect it
 * afterwards.
 */
package ai.selterex.shell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Parcelable;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import androidx.core.content.FileProvider;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChooserDownloadsPromptsTest {
    /**
     * Config fragment handed to LinksAndLoadErrorsTest.loaded that turns on the camera, microphone
     * and geolocation features; tests pass "" or a narrower fragment to reach the feature-off
     * paths.
     */
    static final String FEATURES = "\"features\":{\"camera\":true,\"microphone\":true,\"geolocation\":true}";
    static final String ORIGIN = "https://app.example.com";
    static final String VIDEO = PermissionRequest.RESOURCE_VIDEO_CAPTURE;
    static final String AUDIO = PermissionRequest.RESOURCE_AUDIO_CAPTURE;
    static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    static final int DENIED = PackageManager.PERMISSION_DENIED;

    /**
     * Keeps every value the chooser delivers, in order, so a test can tell one answer from none or
     * several; a cancelled or superseded chooser shows up as a single null entry.
     */
    static final class Picked implements ValueCallback<Uri[]> {
        final List<Uri[]> values = new ArrayList<>();
        public void onReceiveValue(Uri[] value) { values.add(value); }
    }

    /**
     * Fake media request that records its outcome: granted holds the array passed to grant and
     * stays null when the request is only denied.
     */
    static final class Prompt extends PermissionRequest {
        final String origin;
        final String[] resources;
        String[] granted;
        boolean denied;
        Prompt(String origin, String... resources) { this.origin = origin; this.resources = resources; }
        public Uri getOrigin() { return Uri.parse(origin); }
        public String[] getResources() { return resources; }
        public void grant(String[] resources) { granted = resources; }
        public void deny() { denied = true; }
    }

    final List<String> located = new ArrayList<>();
    /**
     * Logs each geolocation answer as "origin allow retain" so a test can compare the whole
     * sequence with one list; the last test expects a prompt for a null origin to come back with
     * an empty origin, giving " false false".
     */
    final GeolocationPermissions.Callback geo = (origin, allow, retain) -> located.add(origin + " " + allow + " " + retain);

    /**
     * Chooser parameters for a single-file open with the given accept types; capture is what
     * isCaptureEnabled reports to the shell.
     */
    static WebChromeClient.FileChooserParams params(boolean capture, String... accept) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return accept; }
            public boolean isCaptureEnabled() { return capture; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
        };
    }

    /**
     * Permissions are granted on the application before the page loads, so they already hold when
     * any later callback checks them; the camera feature goes on this activity's package manager
     * shadow after loading.
     */
    static MainActivity open(String extra, String... granted) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        MainActivity activity = LinksAndLoadErrorsTest.loaded(extra);
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        return activity;
    }

    static WebChromeClient chrome(MainActivity activity) {
        return shadowOf(activity.webView).getWebChromeClient();
    }

    /**
     * onShowFileChooser must return true, meaning the shell took the request; the returned Picked
     * then collects the page's answer.
     */
    static Picked choose(MainActivity activity, boolean capture, String... accept) {
        Picked picked = new Picked();
        assertTrue(chrome(activity).onShowFileChooser(activity.webView, picked, params(capture, accept)));
        return picked;
    }

    /**
     * Takes the next activity started for result and removes it from the shadow's queue; with
     * nothing queued the shadow gives null and this throws NullPointerException.
     */
    static Intent next(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /**
     * The camera option travels as the chooser's first initial intent; null means the chooser
     * offers no camera.
     */
    static Intent camera(Intent chooser) {
        Parcelable[] initial = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        return initial == null ? null : (Intent) initial[0];
    }

    /**
     * Answers a pending permission request: the reply echoes the asked names and pairs them with
     * results by position, so answer(activity, GRANTED, DENIED) grants the first name and refuses
     * the second. The names are returned so tests can check what was asked and in which order.
     */
    static String[] answer(MainActivity activity, int... results) {
        Intent asked = next(activity);
        String[] names = asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        return names;
    }

    /** FileProvider keeps the first test's cache dir as the captures root; each test app has its own. */
    @Before
    public void setUp() throws Exception {
        forgetCaptureRoots();
    }

    static void forgetCaptureRoots() throws Exception {
        // getDeclaredField throws NoSuchFieldException if FileProvider has no field of this name,
        // which fails every test's setup.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * With the camera feature on and CAMERA already held, an image chooser carries a capture
     * intent whose output is a content URI under the app's file authority and captures path; a
     * picked photo then reaches the page as a one-element array.
     */
    @Test
    public void fileChooserOffersTheCameraAndHandsPickedUrisToThePage() throws Exception {
        MainActivity activity = open(FEATURES, Manifest.permission.CAMERA);
        Picked picked = choose(activity, false, "image/*");
        Intent chooser = next(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("android.media.action.IMAGE_CAPTURE", camera(chooser).getAction());
        Uri output = camera(chooser).getParcelableExtra("output");
        assertEquals("ai.selterex.app.shell.files", output.getAuthority());
        assertTrue(output.getPath(), output.getPath().startsWith("/captures/capture_"));

        Uri photo = Uri.parse("content://media/external/images/7");
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        assertArrayEquals(new Uri[] {photo}, picked.values.get(0));
    }

    @Test
    public void chooserResultsCancelAndSecondRequest() throws Exception {
        MainActivity activity = open(FEATURES, Manifest.permission.CAMERA);
        Picked first = choose(activity, false);
        Picked second = choose(activity, false, "", " ");
        assertArrayEquals(new Object[] {null}, first.values.toArray());
        Intent chooser = next(activity);
        Uri photo = camera(chooser).getParcelableExtra("output");
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[] {photo}, second.values.get(0));

        Picked many = choose(activity, false, "image/*");
        ClipData clip = ClipData.newRawUri("", Uri.parse("content://docs/1"));
        clip.addItem(new ClipData.Item(Uri.parse("content://docs/2")));
        Intent data = new Intent();
        data.setClipData(clip);
        shadowOf(activity).receiveResult(next(activity), Activity.RESULT_OK, data);
        assertArrayEquals(new Uri[] {Uri.parse("content://docs/1"), Uri.parse("content://docs/2")}, many.values.get(0));

        Picked cancelled = choose(activity, false, "image/*");
        shadowOf(activity).receiveResult(next(activity), Activity.RESULT_CANCELED, null);
        assertArrayEquals(new Object[] {null}, cancelled.values.toArray());
    }

    @Test
    public void cameraOptionOnlyWhenAllowedAndGranted() throws Exception {
        MainActivity activity = open(FEATURES);
        choose(activity, true, "image/*");
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, answer(activity, GRANTED));
        assertEquals("android.media.action.IMAGE_CAPTURE", next(activity).getAction());

        choose(activity, true, "image/*");
        answer(activity, DENIED);
        Intent chooser = next(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertNull(camera(chooser));
        choose(activity, false, "image/*");
        assertNull(camera(next(activity)));

        MainActivity pdfOnly = open(FEATURES, Manifest.permission.CAMERA);
        choose(pdfOnly, true, "application/pdf");
        assertNull(camera(next(pdfOnly)));
        MainActivity cameraOff = open("", Manifest.permission.CAMERA);
        choose(cameraOff, true, "image/*");
        assertNull(camera(next(cameraOff)));
    }

    @Test
    public void downloadGoesToDownloadManagerWithItsFileName() throws Exception {
        MainActivity activity = open("");
        // Set on the download URL's origin, which the header check below expects to be forwarded.
        CookieManager.getInstance().setCookie(ORIGIN, "sid=42");
        shadowOf(activity.webView).getDownloadListener().onDownloadStart("https://app.example.com/files/9",
                "KestrelShell/1.4", "attachment; filename=\"q3.pdf\"", "application/pdf", 1024);
        DownloadManager manager = activity.getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(manager).getRequestCount());
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals("q3.pdf", shadowOf(request).getTitle());
        String headers = shadowOf(request).getRequestHeaders().toString();
        assertTrue(headers, headers.contains("Cookie sid=42") && headers.contains("User-Agent KestrelShell/1.4"));
        assertEquals("Downloading q3.pdf", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unsupportedOrDisabledDownloads() throws Exception {
        MainActivity activity = open("");
        shadowOf(activity.webView).getDownloadListener().onDownloadStart("data:text/plain,hi", "", "", "text/plain", 2);
        assertEquals(0, shadowOf(activity.getSystemService(DownloadManager.class)).getRequestCount());
        assertEquals(activity.getString(ai.selterex.app.shell.R.string.shell_download_unsupported), ShadowToast.getTextOfLatestToast());

        // Clears the first toast so shownToastCount counts only what the second activity shows.
        ShadowToast.reset();
        MainActivity off = open("\"features\":{\"downloads\":false}");
        shadowOf(off.webView).getDownloadListener().onDownloadStart("https://app.example.com/f.zip", "", "", "", 2);
        assertEquals(0, shadowOf(off.getSystemService(DownloadManager.class)).getRequestCount());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void promptsAskOneAtATimeAndGrantWhatWasGiven() throws Exception {
        MainActivity activity = open(FEATURES);
        Prompt media = new Prompt(ORIGIN, VIDEO, AUDIO);
        chrome(activity).onPermissionRequest(media);
        chrome(activity).onGeolocationPermissionsShowPrompt(ORIGIN, geo);
        assertArrayEquals(new String[] {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                answer(activity, GRANTED, DENIED));
        assertArrayEquals(new String[] {VIDEO}, media.granted);
        assertTrue(located.isEmpty());
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                answer(activity, DENIED, GRANTED));
        assertEquals(List.of(ORIGIN + " true false"), located);

        MainActivity given = open(FEATURES, Manifest.permission.CAMERA);
        Prompt camera = new Prompt(ORIGIN, VIDEO);
        chrome(given).onPermissionRequest(camera);
        assertNull(shadowOf(given).getNextStartedActivityForResult());
        assertArrayEquals(new String[] {VIDEO}, camera.granted);
    }

    @Test
    public void promptsDenyOffFeaturesOtherOriginsAndRefusals() throws Exception {
        MainActivity activity = open("\"features\":{\"camera\":true}",
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION);
        Prompt microphone = new Prompt(ORIGIN, AUDIO);
        Prompt foreign = new Prompt("https://evil.example.org", VIDEO);
        chrome(activity).onPermissionRequest(microphone);
        chrome(activity).onPermissionRequest(foreign);
        assertTrue(microphone.denied && foreign.denied);
        chrome(activity).onGeolocationPermissionsShowPrompt(ORIGIN, geo);
        chrome(activity).onGeolocationPermissionsShowPrompt(null, geo);

        Prompt refused = new Prompt(ORIGIN, VIDEO);
        chrome(activity).onPermissionRequest(refused);
        answer(activity, DENIED);
        assertTrue(refused.denied);
        Prompt left = new Prompt(ORIGIN, VIDEO);
        chrome(activity).onPermissionRequest(left);
        LinksAndLoadErrorsTest.client(activity).onPageStarted(activity.webView, "https://news.example.org/", null);
        answer(activity, GRANTED);
        assertTrue(left.denied && left.granted == null);

        MainActivity other = open(FEATURES, Manifest.permission.ACCESS_FINE_LOCATION);
        chrome(other).onGeolocationPermissionsShowPrompt("https://evil.example.org", geo);
        assertEquals(List.of(ORIGIN + " false false", " false false", "https://evil.example.org false false"), located);
    }
}
