package app.bridge;

import kotlin.jvm.functions.Function0;

/**
 * Work on the dispatcher's worker pool: runs the callback only while the dispatcher is up and the call is still current.
 */
public final class ResponderTask implements Runnable {
    public final Dispatcher bridge;
    public final PendingCall responder;
    public final Function0 callback;

    public ResponderTask(Dispatcher dispatcher, PendingCall pendingCall, Function0 function0) {
        this.bridge = dispatcher;
        this.responder = pendingCall;
        this.callback = function0;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Dispatcher dispatcher = this.bridge;
        PendingCall pendingCall = this.responder;
        Function0 function0 = this.callback;
        if (!dispatcher.shutdown && pendingCall.isCurrent()) {
            function0.invoke();
        }
    }
}
