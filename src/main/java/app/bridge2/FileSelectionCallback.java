package app.bridge2;

import app.bridge.DataResult;
import app.bridge.MessageHandler;
import app.bridge.PendingCall;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives a file pick's answer: a cancelled pick completes the call with no
 * items, otherwise the picked URIs are handed to the dispatcher for processing.
 * Nothing happens once the call is no longer current.
 */
public final class FileSelectionCallback implements Function2 {
    /**
     * 0 is passed on as 0 and any other value as 1.
     */
    public final int mode;
    public final PendingCall call;
    public final MessageHandler handler;
    public final int limit;

    public FileSelectionCallback(PendingCall call, MessageHandler handler, int limit, int mode) {
        this.mode = mode;
        this.call = call;
        this.handler = handler;
        this.limit = limit;
    }

    @Override
    public final Object invoke(Object uris, Object cancelled) {
        try {
            // handler must be a FilePickerBridge; its dispatcher runs the follow-up task.
            FilePickerBridge bridge = (FilePickerBridge) handler;
            List picked = (List) uris;
            boolean wasCancelled = (Boolean) cancelled;
            // Once the call is stale, the answer is dropped: no completion and no dispatch.
            if (call.isCurrent()) {
                if (wasCancelled) {
                    // A cancelled pick still completes successfully, with an empty items array.
                    JSONObject object = new JSONObject()
                            .put("cancelled", true)
                            .put("items", new JSONArray());
                    call.complete(new DataResult(object));
                } else {
                    // limit passes through unchanged; how it is applied is left to the task.
                    bridge.dispatcher.dispatch(call,
                            new MediaPickTask(call, bridge, picked, limit, mode == 0 ? 0 : 1));
                }
            }
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
