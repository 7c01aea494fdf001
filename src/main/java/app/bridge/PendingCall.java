package app.bridge;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import kotlin.jvm.functions.Function1;

public final class PendingCall {
    public final AtomicBoolean completed = new AtomicBoolean(false);
    public final String id;
    public final CallGate gate;
    public final int generation;
    public final long callId;
    public final SubscriptionRemover listener;
    public final SessionState session;

    public PendingCall(String id, int generation, long callId, SessionState sessionState, CallGate callGate, SubscriptionRemover subscriptionRemover) {
        this.id = id;
        this.generation = generation;
        this.callId = callId;
        this.session = sessionState;
        this.gate = callGate;
        this.listener = subscriptionRemover;
    }

    public final void abandon() {
        fail(ErrorCode.ABANDONED, "The app moved on before that finished.");
    }

    /**
     * Delivers the result once; later calls are ignored. Frees the gate if it still belongs to this call.
     */
    public final void complete(BridgeResult bridgeResult) {
        if (!this.completed.compareAndSet(false, true)) {
            return;
        }
        CallGate callGate = this.gate;
        if (callGate != null) {
            long j = this.callId;
            synchronized (callGate) {
                if (callGate.inUse && callGate.callId == j) {
                    callGate.inUse = false;
                }
            }
        }
        this.listener.apply(this, bridgeResult);
    }

    public final void fail(ErrorCode errorCode, String message) {
        complete(new ErrorResult(errorCode, message, null));
    }

    public final boolean isCurrent() {
        if (!this.completed.get() && this.session.sessionCounter == this.generation) {
            CallGate callGate = this.gate;
            if (callGate != null) {
                long j = this.callId;
                boolean active;
                synchronized (callGate) {
                    active = callGate.inUse && callGate.callId == j;
                }
                if (!active) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public final void succeed(Function1 function1) {
        JSONObject jSONObject = new JSONObject();
        function1.invoke(jSONObject);
        complete(new DataResult(jSONObject));
    }
}
