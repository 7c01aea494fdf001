/*
 * Task that finishes a file pick by turning the chosen URIs into a JSON reply through a
 * FilePickerBridge. Branch 0 registers up to limit URIs as file handles, each with its queried
 * name, MIME type and size, and flags truncation. Any other branch delegates to buildPickedFiles.
 * Anything thrown, checked JSON exceptions included, leaves invoke unchanged through rethrow.
 */
package app.bridge2;

import android.content.ContentResolver;
import android.net.Uri;

import app.bridge3.ContentFiles;

import app.bridge.DataResult;
import app.bridge.MessageHandler;
import app.bridge.PendingCall;

import app.bridge3.FileEntry;

import kotlin.Triple;
import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MediaPickTask implements Function0 {
    public final int branch;
    public final PendingCall reply;
    public final MessageHandler host;
    public final List uris;
    public final int limit;

    public MediaPickTask(PendingCall reply, MessageHandler host, List uris, int limit, int branch) {
        this.branch = branch;
        this.reply = reply;
        this.host = host;
        this.uris = uris;
        this.limit = limit;
    }

    @Override
    public final Object invoke() {
        try {
            int limit = this.limit;
            List uris = this.uris;
            PendingCall reply = this.reply;
            // host is cast to FilePickerBridge, so any other MessageHandler fails here with
            // ClassCastException.
            FilePickerBridge bridge = (FilePickerBridge) this.host;
            switch (this.branch) {
                case 0:
                    ContentResolver resolver = bridge.activity.getContentResolver();
                    JSONArray items = new JSONArray();
                    // Only the first limit URIs are handled; for example, 5 URIs with limit 3 give
                    // 3 items and truncated true.
                    List taken = CollectionsKt.take(uris, limit);
                    Iterator iterator = taken.iterator();
                    while (iterator.hasNext()) {
                        Uri uri = (Uri) iterator.next();
                        // queryInfo returns name, MIME type and size as a Triple, read in that
                        // order.
                        Triple metadata = ContentFiles.queryInfo(resolver, uri);
                        String name = (String) metadata.getFirst();
                        String mimeType = (String) metadata.getSecond();
                        long size = ((Long) metadata.getThird()).longValue();
                        // The registered entry's token is what the caller receives as handle.
                        FileEntry entry = bridge.fileHandles.register(uri, name, mimeType, size, new FixMapper(0));
                        items.put(new JSONObject().put("handle", entry.token).put("name", name).put("mimeType", mimeType).put("size", size));
                    }
                    JSONObject selection = new JSONObject().put("cancelled", false).put("items", items);
                    // truncated is written only when URIs were dropped; otherwise the key is
                    // absent rather than false.
                    if (uris.size() > taken.size()) {
                        selection.put("truncated", true);
                    }
                    Intrinsics.checkNotNull(selection);
                    reply.complete(new DataResult(selection));
                    break;
                default:
                    JSONObject pickedFiles = bridge.buildPickedFiles(uris, limit);
                    reply.complete(new DataResult(pickedFiles));
                    break;
            }
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Passes checked exceptions of the JSON calls on without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T lets the original throwable escape with its own type; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
