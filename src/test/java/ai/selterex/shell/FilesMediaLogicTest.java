package ai.selterex.shell;

import static ai.selterex.shell.FilesMediaShareTest.data;
import static ai.selterex.shell.FilesMediaShareTest.error;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BridgePage.Recorder.class)
public class FilesMediaLogicTest {

    static final Map<String, byte[]> DOCS = new HashMap<>();

    /**
     * Names, types and sizes of content://docs documents; also MediaStore's Downloads collection. Their bytes go through
     * the resolver's registered streams: closing a ParcelFileDescriptor stream needs java.io opened to Robolectric.
     */
    public static class Docs extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_display_name", "_size"});
            cursor.addRow(new Object[] {uri.getLastPathSegment(), DOCS.get(uri.getLastPathSegment()).length});
            return cursor;
        }
        public String getType(Uri uri) { return uri.getPath().endsWith(".png") ? "image/png" : "text/plain"; }
        public Uri insert(Uri uri, ContentValues values) {
            return uri.buildUpon().appendPath(values.getAsString("_display_name")).build();
        }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues values, String s, String[] a) { return 1; }
    }

    BridgePage page;

    @Before
    public void setUp() throws Exception {
        ChooserDownloadsPromptsTest.forgetCaptureRoots();
        DOCS.clear();
        Robolectric.setupContentProvider(Docs.class, "docs");
        Robolectric.setupContentProvider(Docs.class, "media");
        BridgePage.offerWebMessages();
        page = BridgePage.open("files,media.pick,media.camera", "");
    }

    @After
    public void restore() {
        BridgePage.withdrawWebMessages();
    }

    static Uri doc(String name, byte[] bytes) {
        Uri uri = Uri.parse("content://docs/d/" + name);
        DOCS.put(name, bytes);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        return uri;
    }

    static byte[] image(Bitmap.CompressFormat format, int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        return out.toByteArray();
    }

    String start(String method, JSONObject args) throws Exception {
        String id = "x" + (++page.ids);
        page.send(new JSONObject().put("v", 1).put("id", id).put("m", method).put("a", args).put("t", page.token)
                .put("g", page.generation));
        return id;
    }

    Intent launched() {
        return shadowOf(page.activity).getNextStartedActivityForResult().intent;
    }

    JSONObject answer(String id, Intent launched, int code, Intent data) throws Exception {
        shadowOf(page.activity).receiveResult(launched, code, data);
        BridgePage.idle();
        return page.reply(id);
    }

    JSONObject pick(Uri uri) throws Exception {
        String id = start("files.pickFiles", new JSONObject());
        return data(answer(id, launched(), Activity.RESULT_OK, new Intent().setData(uri))).getJSONArray("items").getJSONObject(0);
    }

    @Test
    public void pickFilesTurnsPickedUrisIntoHandles() throws Exception {
        Uri uri = doc("notes.txt", "hello world".getBytes());
        String id = start("files.pickFiles", new JSONObject("{\"limit\":3,\"accept\":[\"text/plain\",\"image/*\",\"bad\"]}"));
        Intent intent = launched();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, intent.getAction());
        assertTrue(intent.hasCategory(Intent.CATEGORY_OPENABLE));
        assertEquals("*/*", intent.getType());
        assertTrue(intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        assertEquals("[text/plain, image/*]", java.util.Arrays.toString(intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)));
        JSONObject d = data(answer(id, intent, Activity.RESULT_OK, new Intent().setData(uri)));
        assertFalse(d.getBoolean("cancelled"));
        JSONObject item = d.getJSONArray("items").getJSONObject(0);
        assertEquals(32, item.getString("handle").length());
        assertEquals("notes.txt", item.getString("name"));
        assertEquals("text/plain", item.getString("mimeType"));
        assertEquals(11, item.getLong("size"));
    }

    @Test
    public void pickFilesCancelBusyAndTruncation() throws Exception {
        String id = start("files.pickFiles", new JSONObject());
        assertEquals("E_BUSY", error(page.call("files.pickFiles", new JSONObject())).getString("code"));
        assertEquals("E_BUSY", error(page.call("media.pickImages", new JSONObject())).getString("code"));
        JSONObject d = data(answer(id, launched(), Activity.RESULT_CANCELED, null));
        assertTrue(d.getBoolean("cancelled"));
        assertEquals(0, d.getJSONArray("items").length());
        ClipData clip = ClipData.newRawUri("", doc("a.txt", new byte[1]));
        clip.addItem(new ClipData.Item(doc("b.txt", new byte[2])));
        Intent many = new Intent();
        many.setClipData(clip);
        d = data(answer(start("files.pickFiles", new JSONObject()), launched(), Activity.RESULT_OK, many));
        assertEquals(1, d.getJSONArray("items").length());
        assertEquals("a.txt", d.getJSONArray("items").getJSONObject(0).getString("name"));
        assertTrue(d.getBoolean("truncated"));
        assertEquals("E_INVALID_ARG", error(page.call("files.pickFiles", new JSONObject("{\"accept\":\"text/plain\"}")))
                .getString("code"));
        assertNull(shadowOf(page.activity).getNextStartedActivityForResult());
    }

    @Test
    public void readChunkCoversTheWholeFile() throws Exception {
        String handle = pick(doc("ten.txt", "0123456789".getBytes())).getString("handle");
        StringBuilder read = new StringBuilder();
        String eofs = "";
        for (int offset = 0; offset < 12; offset += 4) {
            JSONObject d = data(page.call("files.readChunk", new JSONObject().put("handle", handle).put("offset", offset).put("length", 4)));
            read.append(new String(Base64.decode(d.getString("base64"), 0)));
            assertEquals(Math.min(4, Math.max(0, 10 - offset)), d.getInt("length"));
            eofs += d.getBoolean("eof") ? "E" : "-";
        }
        assertEquals("0123456789", read.toString());
        assertEquals("--E", eofs);
        JSONObject past = data(page.call("files.readChunk", new JSONObject().put("handle", handle).put("offset", 50)));
        assertEquals("", past.getString("base64"));
        assertTrue(past.getBoolean("eof"));
    }

    @Test
    public void readAsDataUrlGivesTheWholeFile() throws Exception {
        String handle = pick(doc("hi.txt", "hi!".getBytes())).getString("handle");
        JSONObject d = data(page.call("files.readAsDataUrl", new JSONObject().put("handle", handle)));
        assertEquals("data:text/plain;base64,aGkh", d.getString("dataUrl"));
        assertEquals("text/plain", d.getString("mimeType"));
        assertEquals(3, d.getInt("length"));
    }

    @Test
    public void releaseForgetsTheHandle() throws Exception {
        JSONObject handle = new JSONObject().put("handle", pick(doc("r.txt", new byte[3])).getString("handle"));
        assertTrue(data(page.call("files.release", handle)).getBoolean("released"));
        assertFalse(data(page.call("files.release", handle)).getBoolean("released"));
        assertEquals("E_INVALID_ARG", error(page.call("files.readChunk", handle)).getString("code"));
    }

    @Test
    public void unknownMissingAndOversizedHandles() throws Exception {
        for (String method : new String[] {"files.readChunk", "files.readAsDataUrl", "media.getThumbnail"}) {
            JSONObject e = error(page.call(method, new JSONObject("{\"handle\":\"0123\"}")));
            assertEquals(method, "E_INVALID_ARG", e.getString("code"));
            assertEquals(method, "That file is no longer available.", e.getString("message"));
            assertEquals(method, "E_INVALID_ARG", error(page.call(method, new JSONObject())).getString("code"));
        }
        assertEquals("E_INVALID_ARG", error(page.call("files.release", new JSONObject())).getString("code"));
        JSONObject big = new JSONObject().put("handle", pick(doc("big.bin", new byte[4 * 1024 * 1024 + 1])).getString("handle"));
        assertEquals("E_TOO_LARGE", error(page.call("files.readAsDataUrl", big)).getString("code"));
        assertEquals(524288, data(page.call("files.readChunk", big.put("length", 1 << 30))).getInt("length"));
        DOCS.put("gone.png", new byte[0]);
        JSONObject gone = new JSONObject().put("handle", pick(Uri.parse("content://docs/d/gone.png")).getString("handle"));
        for (String method : new String[] {"files.readChunk", "files.readAsDataUrl", "media.getThumbnail"}) {
            assertEquals(method, "E_IO", error(page.call(method, gone)).getString("code"));
        }
    }

    @Test
    public void saveToDownloadsWritesIntoDownloads() throws Exception {
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        shadowOf(page.activity.getContentResolver()).registerOutputStream(
                MediaStore.Downloads.EXTERNAL_CONTENT_URI.buildUpon().appendPath("_a_b_c.txt").build(), saved);
        JSONObject args = new JSONObject().put("fileName", "../a/b\\c\u0001.txt").put("mimeType", "text/plain").put("base64", "aGkh");
        JSONObject d = data(page.call("files.saveToDownloads", args));
        assertEquals("downloads", d.getString("destination"));
        assertEquals("_a_b_c.txt", d.getString("fileName"));
        assertEquals("hi!", saved.toString());
        ShadowContentResolver resolver = shadowOf(page.activity.getContentResolver());
        ContentValues inserted = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals("_a_b_c.txt text/plain 1", inserted.get("_display_name") + " " + inserted.get("mime_type") + " " + inserted.get("is_pending"));
        assertEquals(0, resolver.getUpdateStatements().get(0).getContentValues().get("is_pending"));
    }

    @Test
    public void saveToDownloadsFromAnHttpsUrl() throws Exception {
        JSONObject args = new JSONObject().put("fileName", "report.pdf").put("url", " https://app.example.com/r.pdf ");
        assertEquals("report.pdf", data(page.call("files.saveToDownloads", args)).getString("fileName"));
        android.app.DownloadManager manager = page.activity.getSystemService(android.app.DownloadManager.class);
        assertEquals(1, shadowOf(manager).getRequestCount());
        android.app.DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals(Uri.parse("https://app.example.com/r.pdf"), shadowOf(request).getUri());
        assertEquals("application/pdf", shadowOf(request).getMimeType());
    }

    @Test
    public void saveToDownloadsRefusals() throws Exception {
        String[] bad = {"{\"fileName\":\" .. \",\"base64\":\"QQ==\"}", "{\"fileName\":\"a.txt\"}", "{\"base64\":\"QQ==\"}",
                "{\"fileName\":\"a.txt\",\"base64\":\"QQ==\",\"url\":\"https://app.example.com/a\"}",
                "{\"fileName\":\"a.txt\",\"url\":\"http://app.example.com/a\"}", "{\"fileName\":\"a.txt\",\"base64\":\"Q\"}"};
        for (String args : bad) {
            assertEquals(args, "E_INVALID_ARG", error(page.call("files.saveToDownloads", new JSONObject(args))).getString("code"));
        }
    }

    @Test
    public void pickImagesGivesHandlesWithTheirSize() throws Exception {
        String id = start("media.pickImages", new JSONObject("{\"limit\":2}"));
        Intent intent = launched();
        assertEquals(MediaStore.ACTION_PICK_IMAGES, intent.getAction());
        assertEquals("image/*", intent.getType());
        assertEquals(2, intent.getIntExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 0));
        Intent picked = new Intent().setData(doc("p.png", image(Bitmap.CompressFormat.PNG, 40, 30)));
        JSONObject item = data(answer(id, intent, Activity.RESULT_OK, picked)).getJSONArray("items").getJSONObject(0);
        assertEquals("image/png", item.getString("mimeType"));
        assertEquals(40, item.getInt("width"));
        assertEquals(30, item.getInt("height"));
    }

    @Test
    public void captureImageTakesAPhotoIntoCaptures() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(page.activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        String id = start("media.captureImage", new JSONObject());
        Intent intent = launched();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, intent.getAction());
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("ai.selterex.app.shell.files", output.getAuthority());
        assertTrue(output.getPath(), output.getPath().startsWith("/captures/capture_"));
        File photo = new File(page.activity.getCacheDir(), output.getPath());
        Files.write(photo.toPath(), image(Bitmap.CompressFormat.JPEG, 20, 10));
        shadowOf(page.activity.getContentResolver()).registerInputStreamSupplier(output, () -> {
            try { return new FileInputStream(photo); } catch (IOException e) { throw new AssertionError(e); }
        });
        JSONObject item = data(answer(id, intent, Activity.RESULT_OK, null)).getJSONArray("items").getJSONObject(0);
        assertEquals(photo.getName(), item.getString("name"));
        assertEquals(20, item.getInt("width"));
        assertEquals(photo.length(), item.getLong("size"));
        JSONObject d = data(answer(start("media.captureImage", new JSONObject()), launched(), Activity.RESULT_CANCELED, null));
        assertTrue(d.getBoolean("cancelled"));
    }

    @Test
    public void thumbnailIsAScaledJpeg() throws Exception {
        String handle = pick(doc("wide.png", image(Bitmap.CompressFormat.PNG, 200, 100))).getString("handle");
        JSONObject d = data(page.call("media.getThumbnail", new JSONObject().put("handle", handle).put("maxEdge", 50)));
        String prefix = "data:image/jpeg;base64,";
        assertTrue(d.getString("dataUrl").startsWith(prefix));
        byte[] jpeg = Base64.decode(d.getString("dataUrl").substring(prefix.length()), 0);
        Bitmap decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(50, decoded.getWidth());
        assertEquals(25, decoded.getHeight());
        assertEquals(50, d.getInt("width"));
        assertEquals(25, d.getInt("height"));
        assertTrue(d.getBoolean("scaled"));
        String small = pick(doc("small.png", image(Bitmap.CompressFormat.PNG, 40, 20))).getString("handle");
        d = data(page.call("media.getThumbnail", new JSONObject().put("handle", small).put("maxEdge", 50)));
        assertEquals(40, d.getInt("width"));
        assertFalse(d.getBoolean("scaled"));
    }
}
