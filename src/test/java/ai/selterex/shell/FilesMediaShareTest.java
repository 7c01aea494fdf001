/*
 * Robolectric tests drive the page bridge through BridgePage. They call share.text and share.file,
 * then read back the chooser Intent that the activity started. The error() and data() helpers
 * check the reply's "ok" flag and return the nested object. chooser() checks the ACTION_CHOOSER
 * wrapper and its title, then returns the inner send Intent. Each file handle comes from
 * registering a content Uri straight into the activity's file registry, so share.file runs without
 * a picker. Further tests check that files and media methods are refused on the legacy transport,
 * and that stale captures in the cache are gone after the first bridge call.
 */
package ai.selterex.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import app.bridge3.FileEntry;
import java.io.File;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BridgePage.Recorder.class)
public class FilesMediaShareTest {

    /**
     * The whole reply text is the assertion message, so an unexpected success shows its payload.
     */
    static JSONObject error(JSONObject reply) throws Exception {
        assertFalse(reply.toString(), reply.getBoolean("ok"));
        return reply.getJSONObject("e");
    }

    static JSONObject data(JSONObject reply) throws Exception {
        assertTrue(reply.toString(), reply.getBoolean("ok"));
        return reply.getJSONObject("d");
    }

    /**
     * getNextStartedActivity consumes the recorded start, so a later call in the same test sees
     * the following start, or null if there is none.
     */
    static Intent chooser(BridgePage page, String title) {
        Intent started = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        assertEquals(title, started.getStringExtra(Intent.EXTRA_TITLE));
        return started.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareTextStartsTheShareSheet() throws Exception {
        BridgePage page = BridgePage.open("share", "");
        JSONObject reply = page.call("share.text", new JSONObject("{\"text\":\" Look \",\"url\":\"https://app.example.com/a\"}"));
        assertTrue(data(reply).getBoolean("shared"));
        Intent send = chooser(page, page.activity.getString(ai.selterex.app.shell.R.string.shell_share));
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Look\nhttps://app.example.com/a", send.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void shareTextTitlesAndBlanks() throws Exception {
        BridgePage page = BridgePage.open("share", "");
        // Title "  Trip " is trimmed to "Trip" and used both as the chooser title and as
        // EXTRA_SUBJECT. With no text, the shared text is the url alone.
        data(page.call("share.text", new JSONObject("{\"url\":\"https://app.example.com/b\",\"title\":\"  Trip \"}")));
        Intent send = chooser(page, "Trip");
        assertEquals("Trip", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://app.example.com/b", send.getStringExtra(Intent.EXTRA_TEXT));
        // Blank text plus an empty url leaves nothing to share, so the call fails and no activity
        // is started.
        JSONObject e = error(page.call("share.text", new JSONObject("{\"text\":\"   \",\"url\":\"\"}")));
        assertEquals("E_INVALID_ARG", e.getString("code"));
        assertNull(shadowOf(page.activity).getNextStartedActivity());
    }

    /**
     * Fixes the name, the mime type "image/jpeg" and the size 10. The returned entry's token is
     * what a page passes as "handle", and the type is what share.file must put on the send Intent.
     */
    static FileEntry handle(BridgePage page, Uri uri) {
        return page.activity.appBridge.fileRegistry.register(uri, "photo.jpg", "image/jpeg", 10L, it -> null);
    }

    @Test
    public void shareFileStartsTheShareSheetForAHandle() throws Exception {
        BridgePage page = BridgePage.open("share", "");
        Uri uri = Uri.parse("content://ai.selterex.app.shell.files/captures/photo.jpg");
        JSONObject reply = page.call("share.file", new JSONObject().put("handle", handle(page, uri).token).put("title", "Photo"));
        assertTrue(data(reply).getBoolean("shared"));
        Intent send = chooser(page, "Photo");
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The read grant flag lets the receiving app open the content Uri in EXTRA_STREAM.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void shareFileRefusesUnknownHandlesAndThoseOfThePreviousPage() throws Exception {
        BridgePage page = BridgePage.open("share", "");
        String token = handle(page, Uri.parse("content://ai.selterex.app.shell.files/captures/photo.jpg")).token;
        // An unknown token and a missing handle field both fail as invalid arguments.
        for (String bad : new String[] {"{\"handle\":\"nope\"}", "{}"}) {
            assertEquals("E_INVALID_ARG", error(page.call("share.file", new JSONObject(bad))).getString("code"));
        }
        // finishLoad to a new URL followed by hello gives a new page. The token registered earlier
        // is then refused with a readable message, so handles do not outlive the page they were
        // made for.
        page.finishLoad("https://app.example.com/next");
        page.hello();
        JSONObject e = error(page.call("share.file", new JSONObject().put("handle", token)));
        assertEquals("E_INVALID_ARG", e.getString("code"));
        assertEquals("That file is no longer available.", e.getString("message"));
        assertNull(shadowOf(page.activity).getNextStartedActivity());
    }

    @Test
    public void filesAndMediaAreNotOfferedOnTheLegacyTransport() throws Exception {
        // The config asks for files, media.pick, media.camera and share, yet hello lists only
        // "share".
        BridgePage page = BridgePage.open("files,media.pick,media.camera,share", "");
        assertEquals("[\"share\"]", page.hello().getJSONObject("host").getJSONArray("caps").toString());
        String[] methods = {"files.pickFiles", "files.readChunk", "files.readAsDataUrl", "files.saveToDownloads", "files.release",
                "media.pickImages", "media.captureImage", "media.getThumbnail"};
        for (String method : methods) {
            // The arguments carry handle, fileName and base64, so each rejection comes from the
            // transport, not from a missing argument.
            JSONObject e = error(page.call(method, new JSONObject("{\"handle\":\"h\",\"fileName\":\"a.txt\",\"base64\":\"QQ==\"}")));
            assertEquals(method, "E_UNSUPPORTED_METHOD", e.getString("code"));
            assertEquals(method, "legacy", e.getJSONObject("detail").getString("transport"));
        }
        assertNull(shadowOf(page.activity).getNextStartedActivity());
    }

    @Test
    public void oldCapturesAreDeletedAtStart() throws Exception {
        File captures = new File(RuntimeEnvironment.getApplication().getCacheDir(), "captures");
        assertTrue(captures.mkdirs());
        File old = new File(captures, "capture_1.jpg");
        File fresh = new File(captures, "capture_2.jpg");
        assertTrue(old.createNewFile() && fresh.createNewFile());
        // One file is 25 hours old and the other 23. Only the older one must go, so the age cutoff
        // lies between the two.
        assertTrue(old.setLastModified(System.currentTimeMillis() - 25 * 3600 * 1000L));
        assertTrue(fresh.setLastModified(System.currentTimeMillis() - 23 * 3600 * 1000L));
        BridgePage page = BridgePage.open("share,storage", "");
        // The call must succeed, and the files are checked only after it returns.
        data(page.call("storage.getSpace", new JSONObject()));
        assertFalse(old.exists());
        assertTrue(fresh.exists());
    }
}
