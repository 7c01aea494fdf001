/*
 * Runs one of four file jobs as a Function0, chosen by kind, with its inputs in five untyped slots
 * whose meaning depends on the constructor used. Kind 0 runs a route's handler for a pending call
 * and cancels that call's timeout task once the call has completed. Kind 1 enqueues a system
 * download into the public downloads directory. Kind 2 opens the document-creation picker and
 * hands the bytes to its result handler. Kind 3 writes bytes to the first URI the picker returned.
 * Kinds 1 and 3 complete the call with a JSON naming the destination and file name, and every
 * failure fails the call with an error code.
 */
package app.bridge;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;

import app.bridge2.FilePickerBridge;
import app.bridge3.StorageConfig;
import app.shell.ResultLauncher;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.json.JSONObject;

/**
 * Kind 0 runs a page call's handler; kind 1 downloads an https URL into Downloads; kind 2 lets the user pick
 * where to save bytes; kind 3 writes the bytes to the picked document.
 */
public final class FileTask implements Function0 {
    /**
     * invoke casts first to fifth according to this value. The Uri constructor must be given 1 and
     * the byte-array constructor 2, because invoke casts third to Uri or byte[] respectively.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;

    /**
     * Kind 0 slots: route, request, call, bridge and the timeout task to cancel.
     */
    public FileTask(RegisteredStream route, ResultLauncher request, PendingCall call, WebBridge bridge, GuardedTask timeout) {
        this.kind = 0;
        this.first = route;
        this.second = request;
        this.third = call;
        this.fourth = bridge;
        this.fifth = timeout;
    }

    public FileTask(PendingCall call, FilePickerBridge picker, Uri url, String fileName, String mimeType, int kind) {
        this.kind = kind;
        this.first = call;
        this.second = picker;
        this.third = url;
        this.fourth = fileName;
        this.fifth = mimeType;
    }

    public FileTask(PendingCall call, FilePickerBridge picker, String fileName, String mimeType, byte[] bytes, int kind) {
        this.kind = kind;
        this.first = call;
        this.second = picker;
        this.third = bytes;
        this.fourth = fileName;
        this.fifth = mimeType;
    }

    /**
     * Kind 3 puts the picker's URI list in fifth; invoke reads index 0, so the list needs at least
     * one entry.
     */
    public FileTask(FilePickerBridge picker, List uris, byte[] bytes, PendingCall call, String fileName) {
        this.kind = 3;
        this.first = call;
        this.second = picker;
        this.third = bytes;
        this.fourth = fileName;
        this.fifth = uris;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.kind) {
                case 0: {
                    RegisteredStream route = (RegisteredStream) this.first;
                    PendingCall call = (PendingCall) this.third;
                    // A BridgeException becomes an invalid-argument failure carrying its message.
                    // Any other Exception becomes a generic internal failure, so handler
                    // exceptions do not reach the caller of invoke.
                    try {
                        route.handler.handle((ResultLauncher) this.second, call);
                    } catch (BridgeException e) {
                        call.fail(ErrorCode.INVALID_ARG, e.getMessage());
                    } catch (Exception e) {
                        call.fail(ErrorCode.INTERNAL, "Something went wrong in the app.");
                    }
                    // The timeout is cancelled only when the handler finished the call before
                    // returning. A handler that completes later leaves the timeout task scheduled.
                    if (call.completed.get()) {
                        ((WebBridge) this.fourth).dispatcher.cancel((GuardedTask) this.fifth);
                    }
                    break;
                }
                case 1: {
                    PendingCall call = (PendingCall) this.first;
                    FilePickerBridge picker = (FilePickerBridge) this.second;
                    String fileName = (String) this.fourth;
                    DownloadManager.Request request = new DownloadManager.Request((Uri) this.third);
                    request.setMimeType((String) this.fifth);
                    request.setTitle(fileName).setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.setDestinationInExternalPublicDir(StorageConfig.downloadsDirectory, fileName);
                    // The instanceof check turns a missing or unexpected service object into null,
                    // which becomes an unavailable failure instead of a ClassCastException.
                    Object systemService = picker.activity.getSystemService("download");
                    DownloadManager manager = systemService instanceof DownloadManager ? (DownloadManager) systemService : null;
                    if (manager == null) {
                        call.fail(ErrorCode.UNAVAILABLE, "This device cannot download files.");
                        break;
                    }
                    // Runtime errors from enqueue are reported as an IO failure rather than
                    // thrown.
                    try {
                        manager.enqueue(request);
                    } catch (RuntimeException e) {
                        call.fail(ErrorCode.IO, "That file could not be saved.");
                        break;
                    }
                    // Success here means the download was queued, not that it has finished.
                    call.complete(new DataResult(new JSONObject().put("cancelled", false).put("destination", "downloads").put("fileName", fileName)));
                    break;
                }
                case 2: {
                    PendingCall call = (PendingCall) this.first;
                    FilePickerBridge picker = (FilePickerBridge) this.second;
                    String fileName = (String) this.fourth;
                    Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT").addCategory("android.intent.category.OPENABLE").setType((String) this.fifth).putExtra("android.intent.extra.TITLE", fileName);
                    // If launch returns false the call fails at once. Otherwise the call stays
                    // open here and passes, with the bytes and name, to the pick result handler.
                    if (!picker.pickers.launch(intent, null, new app.bridge2.PickResultHandler(call, picker, (byte[]) this.third, fileName))) {
                        call.fail(ErrorCode.UNAVAILABLE, "This device has no way to save files.");
                    }
                    break;
                }
                default: {
                    PendingCall call = (PendingCall) this.first;
                    FilePickerBridge picker = (FilePickerBridge) this.second;
                    byte[] bytes = (byte[]) this.third;
                    Uri uri = (Uri) ((List) this.fifth).get(0);
                    boolean written = false;
                    // try-with-resources closes the stream on every path. A null stream from the
                    // resolver leaves written false.
                    try (OutputStream stream = picker.activity.getContentResolver().openOutputStream(uri)) {
                        if (stream != null) {
                            stream.write(bytes);
                            stream.flush();
                            written = true;
                        }
                    } catch (IOException | RuntimeException e) {
                        written = false;
                    }
                    if (!written) {
                        call.fail(ErrorCode.IO, "That file could not be saved.");
                        break;
                    }
                    call.complete(new DataResult(new JSONObject().put("cancelled", false).put("destination", "document").put("fileName", (String) this.fourth)));
                    break;
                }
            }
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Same unchecked rethrow as in the other task classes: the erased cast lets any throwable pass
     * out of invoke as it is.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
