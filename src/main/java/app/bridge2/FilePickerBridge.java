/*
 * Serves the web-facing file and media calls for the app shell. A bridge built with a
 * StorageConfig (mode 0) answers the files.* methods, and one built with a LaunchSupport (mode 1)
 * answers the media.* methods; getSupportedMethods advertises the matching set. handle reads the
 * method name and JSON arguments from the incoming ResultLauncher and validates them. It then
 * either finishes the PendingCall itself or hands it on to a picker or camera launch, a FileTask
 * posted to the main thread, or a deferred result object. Picked content is registered in the
 * shared FileRegistry, and the tokens it returns come back later as the "handle" argument.
 */
package app.bridge2;

import app.shell.ResultLauncher;
import app.device.LaunchSupport;
import app.bridge3.StorageConfig;
import app.bridge3.FileEntry;
import app.bridge3.FileRegistry;
import app.bridge3.EncodedImage;
import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Ref.IntRef;
import kotlin.text.StringsKt;
import kotlin.Triple;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;

import ai.selterex.shell.MainActivity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import app.bridge3.ContentFiles;
import androidx.core.content.FileProvider;

import app.bridge.BridgeException;
import app.bridge.CallGate;
import app.bridge.DataResult;
import app.bridge.Dispatcher;
import app.bridge.ErrorCode;
import app.bridge.ExecutionMode;
import app.bridge.FeatureQuery;
import app.bridge.FileTask;
import app.bridge.JsonArgs;
import app.bridge.MessageHandler;
import app.bridge.PendingCall;
import app.bridge.PickResultHandler;
import app.bridge.ResultHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves only one method family, fixed by which constructor built it. Callers must
 * not mix the two: the media branches cast source to LaunchSupport and saveToDownloads casts it to
 * StorageConfig.
 */
public final class FilePickerBridge implements MessageHandler {

    /**
     * Selects the method family: 0 for files.*, 1 for media.*. It is read by both
     * getSupportedMethods and handle, so the two always agree.
     */
    public final int mode;

    /**
     * Supplies the ContentResolver and PackageManager used for reading picked content and
     * resolving intents.
     */
    public final MainActivity activity;

    /**
     * Launches picker and camera intents. launch returns false when nothing can handle the intent,
     * and each caller turns that into an UNAVAILABLE failure.
     */
    public final ResultLauncher pickers;

    /**
     * Shared registry that maps handle tokens to a content URI, name, MIME type and size. Picks
     * add entries here, and the read and thumbnail methods look them up.
     */
    public final FileRegistry fileHandles;

    /**
     * Holds a LaunchSupport when mode is 1 or a StorageConfig when mode is 0. It is cast back to
     * that type at the point of use.
     */
    public final Object source;

    /**
     * Used by saveToDownloads to move the https download path and the non-scoped write path onto
     * the main thread.
     */
    public final Dispatcher dispatcher;

    /**
     * Attached only to the methods that launch UI or save files; the pure read and release methods
     * get null instead.
     */
    public final CallGate gate;

    /**
     * Camera-capable constructor: sets mode 1, so this bridge serves only the media.* methods.
     */
    public FilePickerBridge(MainActivity activity, ResultLauncher pickers, FileRegistry files, LaunchSupport camera, Dispatcher dispatcher, CallGate callGate) {
        this.mode = 1;
        this.activity = activity;
        this.pickers = pickers;
        this.fileHandles = files;
        this.source = camera;
        this.dispatcher = dispatcher;
        this.gate = callGate;
    }

    /**
     * Storage constructor: sets mode 0, so this bridge serves only the files.* methods and may
     * save into Downloads.
     */
    public FilePickerBridge(MainActivity activity, ResultLauncher pickers, FileRegistry files, StorageConfig storage, Dispatcher dispatcher, CallGate callGate) {
        this.mode = 0;
        this.activity = activity;
        this.pickers = pickers;
        this.fileHandles = files;
        this.source = storage;
        this.dispatcher = dispatcher;
        this.gate = callGate;
    }

    /**
     * Builds the success payload for a pick. It keeps at most limit URIs, registers each with the
     * FileRegistry, and describes each by handle, name, MIME type and size. Images also get width
     * and height when their bounds can be read. Any throwable, including the checked
     * JSONException, is rethrown unchanged through sneakyThrow.
     */
    public JSONObject buildPickedFiles(List uris, int limit) {
        try {
            ContentResolver contentResolver = activity.getContentResolver();
            JSONArray array = new JSONArray();
            // For example, if 5 URIs come back and limit is 3, only the first 3 are registered and
            // the result later gets "truncated": true.
            List picked = CollectionsKt.take(uris, limit);
            for (Uri uri : (List<Uri>) picked) {
                // queryInfo yields name, MIME type and size as a Triple. The unboxing below relies
                // on all three being non-null.
                Triple info = ContentFiles.queryInfo(contentResolver, uri);
                String name = (String) info.getFirst();
                String mimeType = (String) info.getSecond();
                long size = ((Long) info.getThird()).longValue();
                // The token from the returned entry becomes the "handle" the page uses in later
                // readChunk, readAsDataUrl and getThumbnail calls.
                FileEntry entry = fileHandles.register(uri, name, mimeType, size, new FixMapper(1));
                JSONObject object = new JSONObject().put("handle", entry.token).put("name", name).put("mimeType", mimeType)
                        .put("size", size);
                if (mimeType.startsWith("image/")) {
                    // Only the image bounds are decoded here.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // With inJustDecodeBounds set, decodeStream fills only outWidth and outHeight
                    // and allocates no pixels.
                    options.inJustDecodeBounds = true;
                    Pair imageSize = null;
                    try {
                        try (InputStream stream = contentResolver.openInputStream(uri)) {
                            if (stream != null) {
                                BitmapFactory.decodeStream(stream, null, options);
                            }
                        }
                        // A stream that is not a decodable image leaves the sizes at zero or less,
                        // so the width and height keys are left out instead of reporting 0.
                        if (options.outWidth > 0 && options.outHeight > 0) {
                            imageSize = new Pair(options.outWidth, options.outHeight);
                        }
                    } catch (IOException | RuntimeException e) {
                    }
                    if (imageSize != null) {
                        object.put("width", ((Number) imageSize.getFirst()).intValue())
                                .put("height", ((Number) imageSize.getSecond()).intValue());
                    }
                }
                array.put(object);
            }
            JSONObject result = new JSONObject().put("cancelled", false).put("items", array);
            // This compares the full URI list with the kept list, so the flag appears only when
            // the picker returned more than limit items.
            if (uris.size() > picked.size()) {
                result.put("truncated", true);
            }
            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Lists the methods the active family offers, each with its thread (MAIN for UI launches,
     * WORKER for I/O), a feature group, an optional permission and the shared gate where one
     * applies.
     */
    @Override
    public final List getSupportedMethods() {
        switch (this.mode) {
            case 0:
                FeatureQuery pickFiles = new FeatureQuery("files.pickFiles", ExecutionMode.MAIN, "files", null, this.gate, 170000L, 56);
                ExecutionMode onWorker = ExecutionMode.WORKER;
                FeatureQuery readChunk = new FeatureQuery("files.readChunk", onWorker, "files", null, null, 0L, 248);
                FeatureQuery readAsDataUrl = new FeatureQuery("files.readAsDataUrl", onWorker, "files", null, null, 0L, 248);
                FeatureQuery saveToDownloads = new FeatureQuery("files.saveToDownloads", onWorker, "files", null, this.gate, 170000L, 56);
                FeatureQuery release = new FeatureQuery("files.release", onWorker, "files", null, null, 0L, 248);
                return CollectionsKt.listOf(new FeatureQuery[]{
                        pickFiles, readChunk, readAsDataUrl, saveToDownloads, release});
            default:
                ExecutionMode onMain = ExecutionMode.MAIN;
                FeatureQuery pickImages = new FeatureQuery("media.pickImages", onMain, "media.pick", null, this.gate, 170000L, 56);
                // Only captureImage declares a permission, CAMERA, because it is the only method
                // that starts the camera.
                FeatureQuery captureImage = new FeatureQuery("media.captureImage", onMain, "media.camera", "android.permission.CAMERA", this.gate, 170000L, 16);
                FeatureQuery getThumbnail = new FeatureQuery("media.getThumbnail", ExecutionMode.WORKER, "media.pick", null, null, 0L, 248);
                return CollectionsKt.listOf(new FeatureQuery[]{pickImages, captureImage, getThumbnail});
        }
    }

    /**
     * Routes one call by method name. The switch on hashCode is followed by an equals check, so a
     * name whose hash collides but differs falls through to the UNSUPPORTED_METHOD failure.
     * Argument errors are thrown as BridgeException, while runtime problems end the PendingCall
     * through fail.
     */
    @Override
    public final void handle(ResultLauncher request, PendingCall pendingCall) throws BridgeException, IOException, JSONException {
        switch (this.mode) {
            case 0: {
                // The request pair carries the JsonArgs in owner and the method name in request.
                JsonArgs args = (JsonArgs) request.owner;
                String method = (String) request.request;
                switch (method.hashCode()) {
                    case -1968776161: {
                        if (!method.equals("files.pickFiles")) {
                            break;
                        }
                        // limit defaults to 1 and is clamped to 1..20. Any value above 1 enables
                        // multiple selection below.
                        int limit = args.coerceInt("limit", 1, 1, 20);
                        Iterable accept;
                        if (!args.has("accept")) {
                            accept = CollectionsKt.emptyList();
                        } else {
                            // Any non-array value, including a string, is rejected. Inside the
                            // array, entries that are not strings or are blank after trimming are
                            // skipped silently.
                            Object raw = args.json.opt("accept");
                            JSONArray array = raw instanceof JSONArray ? (JSONArray) raw : null;
                            if (array == null) {
                                throw new BridgeException("accept", "\"accept\" must be an array of strings.");
                            }
                            ArrayList<String> list = new ArrayList<>(array.length());
                            accept = list;
                            int length = array.length();
                            for (int i = 0; i < length; i++) {
                                Object item = array.opt(i);
                                String value = item instanceof String ? (String) item : null;
                                if (value != null) {
                                    String trimmed = StringsKt.trim(value).toString();
                                    if (trimmed.length() > 0) {
                                        list.add(trimmed);
                                    }
                                }
                            }
                        }
                        Intent openDocument = new Intent("android.intent.action.OPEN_DOCUMENT").addCategory("android.intent.category.OPENABLE");
                        ArrayList<String> types = new ArrayList<>();
                        // Only entries that pass isValidMimeType reach the intent. For example,
                        // ["image/png", "bad", "application/pdf"] keeps two types.
                        for (Object type : accept) {
                            if (isValidMimeType((String) type)) {
                                types.add((String) type);
                            }
                        }
                        Intent intent = openDocument.setType(types.size() == 1 ? types.get(0) : "*/*")
                                .putExtra("android.intent.extra.ALLOW_MULTIPLE", limit > 1);
                        ArrayList<String> extraTypes = new ArrayList<>();
                        for (Object type : accept) {
                            if (isValidMimeType((String) type)) {
                                extraTypes.add((String) type);
                            }
                        }
                        if (extraTypes.size() > 1) {
                            intent.putExtra("android.intent.extra.MIME_TYPES", extraTypes.toArray(new String[0]));
                        }
                        // The callback receives the call, this bridge and the limit. Flag 0 marks
                        // the files variant, while pickImages passes 1.
                        if (!this.pickers.launch(intent, null, new FileSelectionCallback(pendingCall, this, limit, 0))) {
                            pendingCall.fail(ErrorCode.UNAVAILABLE, "No file picker is available on this device.");
                        }
                        return;
                    }
                    case -1796258436: {
                        if (!method.equals("files.saveToDownloads")) {
                            break;
                        }
                        // Backslashes and slashes become underscores first, so a name cannot carry
                        // directory parts. For example, "  ../a\b.txt " becomes "  .._a_b.txt ".
                        String rawName = StringsKt.replace(StringsKt.replace(args.requireString("fileName"), '\\', '_', false), '/', '_', false);
                        // Drop control characters from the file name.
                        StringBuilder builder = new StringBuilder();
                        int length = rawName.length();
                        for (int i = 0; i < length; i++) {
                            char c = rawName.charAt(i);
                            if (c >= ' ' && c != '\u007f') {
                                builder.append(c);
                            }
                        }
                        // The name is trimmed of whitespace, then of leading and trailing dots,
                        // then cut to 96 characters. The running example ends as "_a_b.txt". A
                        // name made only of dots or spaces becomes empty and is rejected below.
                        String safeName = StringsKt.take(StringsKt.trim(StringsKt.trim(builder.toString()).toString(), '.'), 96);
                        if (safeName.length() == 0) {
                            throw new BridgeException("fileName", "\"fileName\" is not a usable file name.");
                        }
                        String base64 = args.optString("base64");
                        String url = args.optString("url");
                        // This is true when both are missing or both are present, so exactly one
                        // source is required.
                        if ((base64 == null) == (url == null)) {
                            throw new BridgeException("base64", "saveToDownloads needs exactly one of \"base64\" or \"url\".");
                        }
                        // An explicit type is used only if it is valid after trimming. Otherwise
                        // the type comes from the file extension, lower-cased ("report.PDF" looks
                        // up "pdf"), with application/octet-stream when there is no extension or
                        // no known mapping.
                        String mimeArg = args.optString("mimeType");
                        String mimeType = null;
                        if (mimeArg != null) {
                            String trimmed = StringsKt.trim(mimeArg).toString();
                            if (trimmed.length() > 0 && isValidMimeType(trimmed)) {
                                mimeType = trimmed;
                            }
                        }
                        if (mimeType == null) {
                            String extension = StringsKt.substringAfterLast(safeName, '.', "").toLowerCase(Locale.ROOT);
                            if (extension.length() != 0) {
                                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                                if (mimeType == null) {
                                    mimeType = "application/octet-stream";
                                }
                            } else {
                                mimeType = "application/octet-stream";
                            }
                        }
                        // The URL path does no download here. After the scheme check, the work
                        // goes to a FileTask of kind 1 posted to the main thread.
                        if (url != null) {
                            Uri uri = null;
                            try {
                                uri = Uri.parse(StringsKt.trim(url).toString());
                            } catch (RuntimeException e) {
                            }
                            String scheme = null;
                            if (uri != null && uri.getScheme() != null) {
                                scheme = uri.getScheme().toLowerCase(Locale.ROOT);
                            }
                            if (uri == null || !"https".equals(scheme)) {
                                throw new BridgeException("url", "\"url\" must be an https address.");
                            }
                            this.dispatcher.postToMain(new FileTask(pendingCall, this, uri, safeName, mimeType, 1));
                            return;
                        }
                        byte[] bytes;
                        try {
                            // Base64.DEFAULT tolerates line breaks. Malformed input makes decode
                            // throw IllegalArgumentException, which becomes an argument error.
                            bytes = Base64.decode(base64, Base64.DEFAULT);
                        } catch (IllegalArgumentException e) {
                            throw new BridgeException("base64", "\"base64\" is not valid base64.");
                        }
                        // The limit is 32 MiB (33554432 bytes) of decoded data. Larger payloads
                        // fail with TOO_LARGE instead of being written.
                        if (bytes.length > 33554432) {
                            pendingCall.fail(ErrorCode.TOO_LARGE, "That file is too large to save this way.");
                            return;
                        }
                        StorageConfig target = (StorageConfig) this.source;
                        // In scoped storage the bytes are written through MediaStore right here.
                        // Otherwise a FileTask of kind 2 carries the name, type and bytes to the
                        // main thread.
                        if (target.scopedStorage) {
                            Uri savedUri = null;
                            // The MediaStore Downloads collection exists only from API 29. Below
                            // that savedUri stays null, and the call ends with the IO failure.
                            if (Build.VERSION.SDK_INT >= 29) {
                                ContentResolver contentResolver = target.activity.getContentResolver();
                                ContentValues values = new ContentValues();
                                values.put("_display_name", safeName);
                                values.put("mime_type", mimeType);
                                // The row is inserted as pending, so it stays hidden from other
                                // apps until the write below completes.
                                values.put("is_pending", Integer.valueOf(1));
                                Uri collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
                                try {
                                    savedUri = contentResolver.insert(collection, values);
                                } catch (RuntimeException e) {
                                }
                                if (savedUri != null) {
                                    boolean written = false;
                                    // written becomes true only after write and flush both
                                    // succeed. A failure while opening or closing the stream also
                                    // counts as not written.
                                    try (OutputStream stream = contentResolver.openOutputStream(savedUri)) {
                                        if (stream != null) {
                                            try {
                                                stream.write(bytes);
                                                stream.flush();
                                                written = true;
                                            } catch (IOException e) {
                                            }
                                        }
                                    } catch (IOException | RuntimeException e) {
                                        written = false;
                                    }
                                    // A failed write deletes the half-made row so no empty or
                                    // partial download remains, then reports the IO failure.
                                    // Errors from the delete itself are ignored.
                                    if (!written) {
                                        try {
                                            contentResolver.delete(savedUri, null, null);
                                        } catch (RuntimeException e) {
                                        }
                                        savedUri = null;
                                    } else {
                                        // Publish the entry now that its content is complete.
                                        values.clear();
                                        // Clearing is_pending makes the finished file visible. A
                                        // failure here is ignored, and the call still reports
                                        // success.
                                        values.put("is_pending", Integer.valueOf(0));
                                        try {
                                            contentResolver.update(savedUri, values, null, null);
                                        } catch (RuntimeException e) {
                                        }
                                    }
                                }
                            }
                            if (savedUri == null) {
                                pendingCall.fail(ErrorCode.IO, "That file could not be saved.");
                                return;
                            }
                            JSONObject object = new JSONObject();
                            object.put("cancelled", false);
                            object.put("destination", "downloads");
                            object.put("fileName", safeName);
                            pendingCall.complete(new DataResult(object));
                            return;
                        }
                        this.dispatcher.postToMain(new FileTask(pendingCall, this, safeName, mimeType, bytes, 2));
                        return;
                    }
                    case -1648227392: {
                        if (!method.equals("files.readChunk")) {
                            break;
                        }
                        // offset is clamped to 0 or more. length defaults to and is capped at 512
                        // KiB (524288), with a minimum of 1.
                        String handle = args.requireString("handle");
                        long offset = args.coerceLong("offset", 0L, 0L, Long.MAX_VALUE);
                        int length = args.coerceInt("length", 524288, 1, 524288);
                        // An unknown or already released handle gives INVALID_ARG, not an I/O
                        // error.
                        FileEntry entry = this.fileHandles.find(handle);
                        if (entry == null) {
                            pendingCall.fail(ErrorCode.INVALID_ARG, "That file is no longer available.");
                            return;
                        }
                        // The buffer is sized for the full request and shrunk later if fewer bytes
                        // arrive.
                        byte[] buffer = new byte[length];
                        IntRef filled = new IntRef();
                        BooleanRef reachedEnd = new BooleanRef();
                        try (InputStream stream = this.activity.getContentResolver().openInputStream(entry.uri)) {
                            if (stream == null) {
                                throw new IOException("no stream");
                            }
                            long skipped = 0L;
                            // skip may return 0 without meaning end of stream, so a single-byte
                            // read decides between making progress and stopping.
                            while (skipped < offset) {
                                long skip = stream.skip(offset - skipped);
                                if (skip > 0L) {
                                    skipped += skip;
                                    continue;
                                }
                                // skip() made no progress; read a single byte to detect the end.
                                if (stream.read() < 0) {
                                    // An offset past the end sets reachedEnd with nothing filled,
                                    // so the reply is an empty chunk and no error.
                                    reachedEnd.element = true;
                                    break;
                                }
                                skipped += 1L;
                            }
                            if (!reachedEnd.element) {
                                // This reads until the requested length or end of stream. For
                                // example, a 100-byte file read at offset 90 with length 20 gets
                                // 10 bytes, then read returns -1 and reachedEnd is set.
                                while (filled.element < length) {
                                    int read = stream.read(buffer, filled.element, length - filled.element);
                                    if (read < 0) {
                                        reachedEnd.element = true;
                                        break;
                                    }
                                    filled.element += read;
                                }
                            }
                        } catch (IOException e) {
                            pendingCall.fail(ErrorCode.IO, "That file could not be read.");
                            return;
                        } catch (SecurityException e) {
                            pendingCall.fail(ErrorCode.IO, "The app no longer has access to that file.");
                            return;
                        }
                        // In that example the 20-byte buffer is cut to 10 bytes, so only real data
                        // is encoded.
                        if (filled.element != length) {
                            buffer = Arrays.copyOf(buffer, filled.element);
                        }
                        // The chunk object receives the trimmed bytes, the fill count, the end
                        // flag and the requested length.
                        pendingCall.succeed(new Base64ChunkCallback(buffer, filled, reachedEnd, length));
                        return;
                    }
                    case -1427759962: {
                        if (!method.equals("files.readAsDataUrl")) {
                            break;
                        }
                        FileEntry entry = this.fileHandles.find(args.requireString("handle"));
                        if (entry == null) {
                            pendingCall.fail(ErrorCode.INVALID_ARG, "That file is no longer available.");
                            return;
                        }
                        // The size recorded at registration is checked first against 4 MiB
                        // (4194304), to refuse known large files before opening them.
                        long size = entry.size;
                        if (size > 4194304L) {
                            pendingCall.fail(ErrorCode.TOO_LARGE, "That file is too large to read in one piece.");
                            return;
                        }
                        byte[] bytes;
                        try (InputStream stream = this.activity.getContentResolver().openInputStream(entry.uri)) {
                            if (stream == null) {
                                throw new IOException("no stream");
                            }
                            // Read one byte past the limit so an oversized file can be detected.
                            ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(4194305, 65536));
                            byte[] chunk = new byte[32768];
                            int read;
                            // Each read is capped so the total never goes past 4194305 bytes. A
                            // file of exactly 4 MiB ends on a -1 read, while a larger one stops at
                            // 4194305 bytes and fails below.
                            for (int total = 0; total < 4194305; total += read) {
                                read = stream.read(chunk, 0, Math.min(32768, 4194305 - total));
                                if (read < 0) {
                                    break;
                                }
                                out.write(chunk, 0, read);
                            }
                            bytes = out.toByteArray();
                        } catch (IOException e) {
                            pendingCall.fail(ErrorCode.IO, "That file could not be read.");
                            return;
                        } catch (SecurityException e) {
                            pendingCall.fail(ErrorCode.IO, "The app no longer has access to that file.");
                            return;
                        }
                        // The byte count actually read decides the limit, whatever size was
                        // registered.
                        if (bytes.length > 4194304) {
                            pendingCall.fail(ErrorCode.TOO_LARGE, "That file is too large to read in one piece.");
                            return;
                        }
                        // The entry and its bytes go to a ResultHandler of kind 3, which builds
                        // the reply.
                        pendingCall.succeed(new ResultHandler(entry, bytes, 3));
                        return;
                    }
                    case -407139440: {
                        if (!method.equals("files.release")) {
                            break;
                        }
                        String handle = args.requireString("handle");
                        // Nothing is removed here. The bridge and the handle go to a ResultHandler
                        // of kind 2, which forms the reply.
                        pendingCall.succeed(new ResultHandler(this, handle, 2));
                        return;
                    }
                    default:
                        break;
                }
                pendingCall.fail(ErrorCode.UNSUPPORTED_METHOD, "This app shell does not offer " + method + ".");
                return;
            }
            default: {
                JsonArgs args = (JsonArgs) request.owner;
                String method = (String) request.request;
                switch (method.hashCode()) {
                    case 1013673984: {
                        if (!method.equals("media.getThumbnail")) {
                            break;
                        }
                        String handle = args.requireString("handle");
                        // maxEdge defaults to 512 and is clamped to 32..1024 pixels.
                        int maxEdge = args.coerceInt("maxEdge", 512, 32, 1024);
                        FileEntry entry = this.fileHandles.find(handle);
                        if (entry == null) {
                            pendingCall.fail(ErrorCode.INVALID_ARG, "That file is no longer available.");
                            return;
                        }
                        ContentResolver contentResolver = this.activity.getContentResolver();
                        Uri uri = entry.uri;
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The first pass reads only the dimensions, so the sample size can be
                        // chosen before any pixels are decoded.
                        options.inJustDecodeBounds = true;
                        boolean boundsRead;
                        try (InputStream stream = contentResolver.openInputStream(uri)) {
                            if (stream != null) {
                                BitmapFactory.decodeStream(stream, null, options);
                            }
                            // This is also set when the stream is null. In that case outWidth
                            // stays unset and the size check below still refuses the image.
                            boundsRead = true;
                        } catch (IOException | RuntimeException e) {
                            boundsRead = false;
                        }
                        EncodedImage thumbnail = null;
                        if (boundsRead && options.outWidth > 0 && options.outHeight > 0) {
                            // Largest power-of-two sample size that keeps the longest edge at or above maxEdge.
                            int max = Math.max(options.outWidth, options.outHeight);
                            int sampleSize = 1;
                            // For example, a 4000x3000 image with maxEdge 512 gives 2000 ≥ 512, so
                            // 2; then 1000 ≥ 512, so 4; then 500 < 512, so the sample size stays 4
                            // and the decode is about 1000x750.
                            while (max / (sampleSize * 2) >= maxEdge) {
                                sampleSize *= 2;
                            }
                            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                            decodeOptions.inSampleSize = sampleSize;
                            // RGB_565 uses 2 bytes per pixel instead of 4. OutOfMemoryError is
                            // caught below so that a large decode ends as a normal failure.
                            decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                            Bitmap bitmap;
                            try (InputStream stream = contentResolver.openInputStream(uri)) {
                                if (stream != null) {
                                    bitmap = BitmapFactory.decodeStream(stream, null, decodeOptions);
                                } else {
                                    bitmap = null;
                                }
                            } catch (IOException | OutOfMemoryError | RuntimeException e) {
                                bitmap = null;
                            }
                            if (bitmap != null) {
                                try {
                                    ByteArrayOutputStream out = new ByteArrayOutputStream(65536);
                                    // The image is encoded as JPEG at quality 82 into a data URL
                                    // without line breaks. scaled reports whether any downsampling
                                    // happened.
                                    if (bitmap.compress(Bitmap.CompressFormat.JPEG, 82, out)) {
                                        String dataUrl = "data:image/jpeg;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
                                        int width = bitmap.getWidth();
                                        int height = bitmap.getHeight();
                                        boolean scaled = sampleSize > 1;
                                        thumbnail = new EncodedImage(dataUrl, width, height, scaled);
                                    }
                                } finally {
                                    // The bitmap's pixel memory is released in all cases once the
                                    // JPEG bytes exist.
                                    bitmap.recycle();
                                }
                            }
                        }
                        // Any failure on the way, whether bounds, decode or compress, reaches this
                        // point as a null thumbnail and is reported as one IO error.
                        if (thumbnail == null) {
                            pendingCall.fail(ErrorCode.IO, "That image could not be read.");
                            return;
                        }
                        JSONObject object = new JSONObject();
                        object.put("dataUrl", thumbnail.dataUrl);
                        object.put("width", thumbnail.width);
                        object.put("height", thumbnail.height);
                        object.put("scaled", thumbnail.scaled);
                        pendingCall.complete(new DataResult(object));
                        return;
                    }
                    case 439303039: {
                        if (!method.equals("media.captureImage")) {
                            break;
                        }
                        LaunchSupport captureHost = (LaunchSupport) this.source;
                        MainActivity hostActivity = captureHost.activity;
                        // The photo goes in a "captures" folder in the app cache. The millisecond
                        // timestamp in the name keeps captures apart.
                        File dir = new File(hostActivity.getCacheDir(), "captures");
                        ResultLauncher capture = null;
                        if (dir.isDirectory() || dir.mkdirs()) {
                            File file = new File(dir, "capture_" + System.currentTimeMillis() + ".jpg");
                            try {
                                // The FileProvider authority is the package name plus ".files". If
                                // the file lies outside the paths that provider serves,
                                // IllegalArgumentException leaves capture null.
                                Uri uri = FileProvider.getUriForFile(hostActivity, hostActivity.getPackageName() + ".files", file);
                                capture = new ResultLauncher(file, uri);
                            } catch (IllegalArgumentException e) {
                            }
                        }
                        if (capture == null) {
                            pendingCall.fail(ErrorCode.IO, "The camera file could not be created.");
                            return;
                        }
                        // The content URI goes in the "output" extra so the camera app writes the
                        // full-size photo there. The grant flags let that app read and write it.
                        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE").putExtra("output", (Uri) capture.owner)
                                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        // The capture object travels with the launch so the result handler can
                        // find the file.
                        if (!this.pickers.launch(intent, capture, new PickResultHandler(pendingCall, this))) {
                            // When no camera app can take the intent, the prepared capture is
                            // handed to LaunchSupport.discard before the failure is reported.
                            LaunchSupport.discard(capture);
                            pendingCall.fail(ErrorCode.UNAVAILABLE, "No camera app is available.");
                        }
                        return;
                    }
                    case -1279907261: {
                        if (!method.equals("media.pickImages")) {
                            break;
                        }
                        int limit = args.coerceInt("limit", 1, 1, 20);
                        int sdk = Build.VERSION.SDK_INT;
                        // The system photo picker is used when it is built in or resolvable.
                        boolean usePhotoPicker = sdk >= 33;
                        // On API 30–32 the photo picker is used only if some activity resolves
                        // PICK_IMAGES. A lookup error leaves the fallback in place.
                        if (!usePhotoPicker && sdk >= 30) {
                            try {
                                usePhotoPicker = new Intent("android.provider.action.PICK_IMAGES").setType("image/*")
                                        .resolveActivity(this.activity.getPackageManager()) != null;
                            } catch (RuntimeException e) {
                            }
                        }
                        Intent intent;
                        if (usePhotoPicker) {
                            intent = new Intent("android.provider.action.PICK_IMAGES").setType("image/*");
                            // The maximum-count extra is added only when more than one image is
                            // allowed.
                            if (limit > 1) {
                                intent.putExtra("android.provider.extra.PICK_IMAGES_MAX", limit);
                            }
                        } else {
                            // The fallback is the document picker limited to images, with multiple
                            // selection following the limit.
                            intent = new Intent("android.intent.action.OPEN_DOCUMENT")
                                    .addCategory("android.intent.category.OPENABLE").setType("image/*")
                                    .putExtra("android.intent.extra.ALLOW_MULTIPLE", limit > 1);
                        }
                        // Flag 1 marks the media variant of the selection callback. For both
                        // pickers, the same limit trims the result.
                        if (!this.pickers.launch(intent, null, new FileSelectionCallback(pendingCall, this, limit, 1))) {
                            pendingCall.fail(ErrorCode.UNAVAILABLE, "No photo picker is available on this device.");
                        }
                        return;
                    }
                    default:
                        break;
                }
                pendingCall.fail(ErrorCode.UNSUPPORTED_METHOD, "This app shell does not offer " + method + ".");
                return;
            }
        }
    }

    // A MIME type is a "type/subtype" pair of tokens; the subtype may also be "*".
    public static boolean isValidMimeType(String mimeType) {
        // Both sides must be non-empty: "/png" and "image/" are rejected here.
        int slash = mimeType.indexOf('/');
        if (slash <= 0 || slash == mimeType.length() - 1) {
            return false;
        }
        String subtype = mimeType.substring(slash + 1);
        return isMimeToken(mimeType.substring(0, slash)) && (subtype.equals("*") || isMimeToken(subtype));
    }

    private static boolean isMimeToken(String token) {
        int length = token.length();
        for (int i = 0; i < length; i++) {
            char c = token.charAt(i);
            // Token characters are ASCII letters, digits and !#$&^_.+-. Anything else, including
            // spaces, rejects the whole type.
            if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "!#$&^_.+-".indexOf(c) >= 0)) {
                return false;
            }
        }
        return true;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates as it is.
        // The RuntimeException return type only lets callers write "throw sneakyThrow(...)"; the
        // method never returns.
        throw (T) thrown;
    }
}
