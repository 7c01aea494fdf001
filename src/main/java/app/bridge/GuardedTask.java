/*
 * Runnable wrapper that Dispatcher uses with kind 0 for pool work, 1 for delayed main-thread posts
 * and 2 for immediate main-thread posts. All three branches do the same thing: they read the
 * volatile shutdown flag at run time and skip the callback if it is set. This way work queued
 * before shutdown does not run after it.
 */
package app.bridge;

import kotlin.jvm.functions.Function0;

/**
 * Runs the callback unless the dispatcher has shut down.
 */
public final class GuardedTask implements Runnable {
    public final int kind;
    public final Dispatcher dispatcher;
    public final Function0 callback;

    public GuardedTask(Dispatcher dispatcher, Function0 callback, int kind) {
        this.kind = kind;
        this.dispatcher = dispatcher;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                Dispatcher dispatcher = this.dispatcher;
                Function0 function0 = this.callback;
                if (!dispatcher.shutdown) {
                    function0.invoke();
                }
                break;
            case 1:
                Dispatcher dispatcher2 = this.dispatcher;
                Function0 function02 = this.callback;
                if (!dispatcher2.shutdown) {
                    function02.invoke();
                }
                break;
            default:
                Dispatcher dispatcher3 = this.dispatcher;
                Function0 function03 = this.callback;
                if (!dispatcher3.shutdown) {
                    function03.invoke();
                }
                break;
        }
    }
}
