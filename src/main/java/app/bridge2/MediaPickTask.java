package app.bridge2;

import android.content.ContentResolver;
import android.net.Uri;

import androidx.activity.d0_2;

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

    public MediaPickTask(PendingCall pendingCall, MessageHandler messageHandler, List list, int i, int branch) {
        this.branch = branch;
        this.reply = pendingCall;
        this.host = messageHandler;
        this.uris = list;
        this.limit = i;
    }

    @Override
    public final Object invoke() {
        try {
            int i3 = this.limit;
            List list = this.uris;
            PendingCall pendingCall = this.reply;
            FilePickerBridge this_ = (FilePickerBridge) this.host;
            switch (this.branch) {
                case 0:
                    ContentResolver resolver = this_.activity.getContentResolver();
                    JSONArray jSONArray = new JSONArray();
                    List uris = CollectionsKt.take(list, i3);
                    Iterator peekBuffer = uris.iterator();
                    while (peekBuffer.hasNext()) {
                        Uri it = (Uri) peekBuffer.next();
                        Triple readMetadata = d0_2.b(resolver, it);
                        String name = (String) readMetadata.getFirst();
                        String mimeType = (String) readMetadata.getSecond();
                        long size = ((Long) readMetadata.getThird()).longValue();
                        FileEntry info = this_.fileHandles.register(it, name, mimeType, size, new FixMapper(0));
                        jSONArray.put(new JSONObject().put("handle", info.token).put("name", name).put("mimeType", mimeType).put("size", size));
                    }
                    JSONObject selection = new JSONObject().put("cancelled", false).put("items", jSONArray);
                    if (list.size() > uris.size()) {
                        selection.put("truncated", true);
                    }
                    Intrinsics.checkNotNull(selection);
                    pendingCall.complete(new DataResult(selection));
                    break;
                default:
                    JSONObject cancelled = this_.buildPickedFiles(list, i3);
                    pendingCall.complete(new DataResult(cancelled));
                    break;
            }
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Passes checked exceptions of the JSON calls on without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
