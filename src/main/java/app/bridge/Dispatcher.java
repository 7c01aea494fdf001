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
        NamedThreadFactory namedThreadFactory = new NamedThreadFactory(0);
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(1, 3, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue(32), namedThreadFactory);
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        this.executor = threadPoolExecutor;
    }

    /**
     * Removes a delayed post that has not run yet.
     */
    public final void cancel(Runnable token) {
        this.mainHandler.removeCallbacks(token);
    }

    public final void dispatch(PendingCall pendingCall, Function0 function0) {
        if (this.shutdown) {
            pendingCall.abandon();
            return;
        }
        try {
            this.executor.execute(new ResponderTask(this, pendingCall, function0));
        } catch (RejectedExecutionException e) {
            pendingCall.fail(ErrorCode.BUSY, "The app is busy; try that again.");
        }
    }

    /**
     * Posts a guarded callback to the main thread after a delay; the returned task can be passed to cancel.
     */
    public final GuardedTask postDelayed(long delayMillis, Function0 function0) {
        GuardedTask guardedTask = new GuardedTask(this, function0, 1);
        this.mainHandler.postDelayed(guardedTask, delayMillis);
        return guardedTask;
    }

    public final void postToMain(Function0 function0) {
        if (this.shutdown) {
            return;
        }
        if (Intrinsics.areEqual(Looper.myLooper(), this.mainHandler.getLooper())) {
            function0.invoke();
        } else {
            this.mainHandler.post(new GuardedTask(this, function0, 2));
        }
    }

    public final void runInBackground(Function0 function0) {
        if (this.shutdown) {
            return;
        }
        try {
            this.executor.execute(new GuardedTask(this, function0, 0));
        } catch (RejectedExecutionException e) {
        }
    }
}
