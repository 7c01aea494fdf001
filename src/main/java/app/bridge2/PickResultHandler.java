/*
 * Receives a file picker's outcome as a URI list and a cancelled flag and settles the pending
 * call. A cancelled or empty pick completes with cancelled true. A real pick is handed, with the
 * stored data and file name, to a FileTask dispatched through the bridge's dispatcher.
 */
package app.bridge2;

import app.bridge.DataResult;
import app.bridge.FileTask;
import app.bridge.PendingCall;

import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function2;

import java.util.List;

import org.json.JSONObject;

public final class PickResultHandler implements Function2 {
    public final PendingCall reply;
    public final FilePickerBridge host;
    public final byte[] data;
    public final String fileName;

    public PickResultHandler(PendingCall reply, FilePickerBridge host, byte[] data, String fileName) {
        this.reply = reply;
        this.host = host;
        this.data = data;
        this.fileName = fileName;
    }

    @Override
    public final Object invoke(Object uriList, Object cancelledFlag) {
        try {
            List uris = (List) uriList;
            boolean cancelled = ((Boolean) cancelledFlag).booleanValue();
            Intrinsics.checkNotNullParameter(uris, "uris");
            PendingCall reply = this.reply;
            // A stale reply is left alone, so a late picker result sends nothing.
            if (reply.isCurrent()) {
                // An empty list is treated the same as cancellation.
                if (cancelled || uris.isEmpty()) {
                    JSONObject result = new JSONObject();
                    result.put("cancelled", true);
                    reply.complete(new DataResult(result));
                } else {
                    FilePickerBridge bridge = this.host;
                    bridge.dispatcher.dispatch(reply, new FileTask(bridge, uris, this.data, reply, this.fileName));
                }
            }
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            // Rethrown as it is, checked JSON exceptions included.
            throw rethrow(thrown);
        }
    }

    // Passes checked exceptions of the JSON calls on without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
