/*
 * Tracks one call until it is answered. complete is one-shot: it frees the call gate only if this
 * call still holds it, then passes the result to the completion. isCurrent lets workers check that
 * the call is unanswered, belongs to the live session and still holds its gate.
 */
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
    public final SubscriptionRemover completion;
    public final SessionState session;

    public PendingCall(String id, int generation, long callId, SessionState session, CallGate gate, SubscriptionRemover completion) {
        this.id = id;
        this.generation = generation;
        this.callId = callId;
        this.session = session;
        this.gate = gate;
        this.completion = completion;
    }

    public final void abandon() {
        fail(ErrorCode.ABANDONED, "The app moved on before that finished.");
    }

    /**
     * Delivers the result once; later calls are ignored. Frees the gate if it still belongs to this call.
     */
    public final void complete(BridgeResult result) {
        // If two threads race to answer, compareAndSet lets exactly one proceed; the loser's
        // result is dropped.
        if (!this.completed.compareAndSet(false, true)) {
            return;
        }
        CallGate gate = this.gate;
        if (gate != null) {
            long callId = this.callId;
            synchronized (gate) {
                // A newer call may already hold the gate under a different id; that call's hold is
                // left alone.
                if (gate.inUse && gate.callId == callId) {
                    gate.inUse = false;
                }
            }
        }
        // The completion runs after the gate lock is released.
        this.completion.apply(this, result);
    }

    public final void fail(ErrorCode code, String message) {
        complete(new ErrorResult(code, message, null));
    }

    public final boolean isCurrent() {
        // For example, a call made with generation 3 becomes stale once the session counter moves
        // to 4, even if it is not yet completed.
        if (!this.completed.get() && this.session.sessionCounter == this.generation) {
            CallGate gate = this.gate;
            if (gate != null) {
                long callId = this.callId;
                boolean active;
                synchronized (gate) {
                    active = gate.inUse && gate.callId == callId;
                }
                if (!active) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public final void succeed(Function1 fill) {
        JSONObject data = new JSONObject();
        // If fill throws, the exception propagates before complete, and the call stays unanswered.
        fill.invoke(data);
        complete(new DataResult(data));
    }
}
