package app.bridge;

import android.os.SystemClock;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A call's completion: on the main thread, forgets the call and answers the page if the call is of this page.
 */
public final class SubscriptionRemover implements Function0 {
    public final WebBridge bridge;
    public final long startMs;
    /**
     * Volatile: apply() sets it on the completing thread, and invoke() reads it on the main
     * thread.
     */
    public volatile PendingCall call;
    public volatile BridgeResult result;

    public SubscriptionRemover(WebBridge bridge, long startMs) {
        this.bridge = bridge;
        this.startMs = startMs;
    }

    /** Called once per call, from whatever thread completed it. */
    public final void apply(PendingCall call, BridgeResult result) {
        this.call = call;
        this.result = result;
        this.bridge.dispatcher.postToMain(this);
    }

    @Override
    public final Object invoke() {
        WebBridge bridge = this.bridge;
        PendingCall call = this.call;
        // Removes the entry only if it is still this call, so a newer call under the same id
        // stays.
        if (bridge.activeCalls.get(call.id) == call) {
            bridge.activeCalls.remove(call.id);
        }
        // Results of an older session are dropped. The duration sent is elapsed realtime since
        // startMs.
        if (call.generation == bridge.session.sessionCounter) {
            bridge.clock.getClass();
            bridge.sendResult(call.id, this.result, SystemClock.elapsedRealtime() - this.startMs);
        }
        return Unit.INSTANCE;
    }
}
