/*
 * Handles two page requests, chosen by kind: ending one subscription by its sub id, or cancelling
 * an in-flight call by its id. Both read a required string from the message payload. On success
 * they answer the page's own call with an empty data result. When the string is missing they
 * answer with an invalid-argument error. Any throwable that escapes invoke is rethrown unchecked,
 * so the Function0 signature still holds.
 */
package app.bridge;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.json.JSONObject;

/**
 * On the main thread: kind 0 is bridge.unsubscribe {sub}, kind 1 is bridge.dispose {id} (cancels that call).
 */
public final class CloseTask implements Function0 {
    /**
     * 0 selects unsubscribe and any other value selects dispose; only the constructor used decides
     * it.
     */
    public final int kind;
    public final WebBridge bridge;
    public final BridgeMessage message;

    /**
     * Message-first argument order picks kind 0; the other constructor takes the same two types
     * swapped and picks kind 1.
     */
    public CloseTask(BridgeMessage message, WebBridge bridge) {
        this.kind = 0;
        this.bridge = bridge;
        this.message = message;
    }

    public CloseTask(WebBridge bridge, BridgeMessage message) {
        this.kind = 1;
        this.bridge = bridge;
        this.message = message;
    }

    @Override
    public final Object invoke() {
        try {
            WebBridge bridge = this.bridge;
            BridgeMessage msg = this.message;
            JsonArgs args = new JsonArgs(msg.payload);
            switch (this.kind) {
                case 0: {
                    String subId;
                    try {
                        subId = args.requireString("sub");
                    } catch (BridgeException e) {
                        bridge.sendError(msg.callId, ErrorCode.INVALID_ARG, e.getMessage());
                        break;
                    }
                    bridge.subscriptions.unsubscribe(subId);
                    bridge.sendResult(msg.callId, new DataResult(new JSONObject()), 0L);
                    break;
                }
                default: {
                    String callId;
                    try {
                        callId = args.requireString("id");
                    } catch (BridgeException e) {
                        bridge.sendError(msg.callId, ErrorCode.INVALID_ARG, e.getMessage());
                        break;
                    }
                    // Taking the call out of activeCalls before failing it leaves no entry behind.
                    // An unknown or already finished id is not an error here.
                    PendingCall call = (PendingCall) bridge.activeCalls.remove(callId);
                    if (call != null) {
                        call.fail(ErrorCode.CANCELLED, "The page cancelled that.");
                    }
                    // The page's dispose request gets this empty answer whether or not a call was
                    // found and cancelled.
                    bridge.sendResult(msg.callId, new DataResult(new JSONObject()), 0L);
                    break;
                }
            }
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The unchecked generic cast is erased, so the throw rethrows the original checked or
     * unchecked throwable without wrapping it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
