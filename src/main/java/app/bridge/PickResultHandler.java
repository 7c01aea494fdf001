package app.bridge;

import app.bridge2.FilePickerBridge;
import app.shell.CallTask;
import c0.j_2;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

public final class PickResultHandler implements j_2, Function2 {
    public final Object picker;
    public final Object call;

    public PickResultHandler(Object call, Object picker) {
        this.call = call;
        this.picker = picker;
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        try {
            PendingCall call = (PendingCall) this.call;
            FilePickerBridge picker = (FilePickerBridge) this.picker;
            List uris = (List) p1;
            boolean cancelled = (boolean) p2;
            Intrinsics.checkNotNullParameter(uris, "uris");
            if (!call.isActive()) return Unit.INSTANCE;
            if (cancelled || uris.isEmpty()) {
                JSONObject result = new JSONObject()
                        .put("cancelled", true)
                        .put("items", new JSONArray());
                Intrinsics.checkNotNullExpressionValue(result, "put(...)");
                call.complete(new DataResult(result));
                return Unit.INSTANCE;
            }
            picker.executor.execute(call, new CallTask(call, picker, uris, 2));
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
