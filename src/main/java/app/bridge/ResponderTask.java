package app.bridge;

import kotlin.jvm.functions.Function0;

/**
 * Work on the dispatcher's worker pool: runs the callback only while the dispatcher is up and the call is still current.
 */
public final class ResponderTask implements Runnable {
    public final Dispatcher dispatcher;
    public final PendingCall call;
    public final Function0 callback;

    public ResponderTask(Dispatcher dispatcher, PendingCall call, Function0 callback) {
        this.dispatcher = dispatcher;
        this.call = call;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Dispatcher dispatcher = this.dispatcher;
        PendingCall call = this.call;
        Function0 callback = this.callback;
        // Both conditions are checked again when the task runs, because the call may have
        // completed or the session may have moved on while queued. A stale task is skipped and
        // does not complete the call.
        if (!dispatcher.shutdown && call.isCurrent()) {
            callback.invoke();
        }
    }
}
