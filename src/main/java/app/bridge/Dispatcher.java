/*
 * Schedules callbacks on the main looper or on a small worker pool. The volatile shutdown flag is
 * checked both when work is submitted and again inside GuardedTask or ResponderTask when it runs.
 * dispatch ties work to a PendingCall: after shutdown the call is abandoned, and when the pool
 * refuses the task the call is failed with BUSY. runInBackground drops refused work silently.
 */
package app.bridge;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * Runs work on the main thread or on a bounded background pool, and nothing after shutdown.
 */
public final class Dispatcher {
    public final Handler mainHandler;
    public final ThreadPoolExecutor executor;
    public volatile boolean shutdown;

    public Dispatcher() {
        this.mainHandler = new Handler(Looper.getMainLooper());
        NamedThreadFactory threadFactory = new NamedThreadFactory(0);
        // One core thread and up to three in all, with a 32-slot queue. Tasks fill the queue
        // before extra threads start, so with 3 running and 32 waiting the 36th outstanding task
        // is rejected.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 3, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue(32), threadFactory);
        // The core thread may also time out, so a pool idle for 30 seconds holds no threads.
        executor.allowCoreThreadTimeOut(true);
        this.executor = executor;
    }

    /**
     * Removes a delayed post that has not run yet.
     */
    public final void cancel(Runnable token) {
        this.mainHandler.removeCallbacks(token);
    }

    public final void dispatch(PendingCall call, Function0 callback) {
        if (this.shutdown) {
            call.abandon();
            return;
        }
        try {
            this.executor.execute(new ResponderTask(this, call, callback));
        } catch (RejectedExecutionException e) {
            call.fail(ErrorCode.BUSY, "The app is busy; try that again.");
        }
    }

    /**
     * Posts a guarded callback to the main thread after a delay; the returned task can be passed to cancel.
     */
    public final GuardedTask postDelayed(long delayMillis, Function0 callback) {
        GuardedTask task = new GuardedTask(this, callback, 1);
        // The returned task doubles as the cancel token; if it runs after shutdown it does
        // nothing.
        this.mainHandler.postDelayed(task, delayMillis);
        return task;
    }

    public final void postToMain(Function0 callback) {
        if (this.shutdown) {
            return;
        }
        // On the main thread the callback runs inline at once; shutdown was already checked just
        // above.
        if (Intrinsics.areEqual(Looper.myLooper(), this.mainHandler.getLooper())) {
            callback.invoke();
        } else {
            this.mainHandler.post(new GuardedTask(this, callback, 2));
        }
    }

    public final void runInBackground(Function0 callback) {
        if (this.shutdown) {
            return;
        }
        try {
            this.executor.execute(new GuardedTask(this, callback, 0));
        } catch (RejectedExecutionException e) {
        }
    }
}
