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
    public final String label;

    public PickResultHandler(PendingCall pendingCall, FilePickerBridge filePickerBridge, byte[] bArr, String str) {
        this.reply = pendingCall;
        this.host = filePickerBridge;
        this.data = bArr;
        this.label = str;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        try {
            List uris = (List) obj;
            boolean reply = ((Boolean) obj2).booleanValue();
            Intrinsics.checkNotNullParameter(uris, "uris");
            PendingCall pendingCall = this.reply;
            if (pendingCall.isCurrent()) {
                if (reply || uris.isEmpty()) {
                    JSONObject host = new JSONObject();
                    host.put("cancelled", true);
                    pendingCall.complete(new DataResult(host));
                } else {
                    FilePickerBridge data = this.host;
                    data.executor.dispatch(pendingCall, new FileTask(data, uris, this.data, pendingCall, this.label));
                }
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
