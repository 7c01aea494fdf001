/*
 * Streams battery state under the stream and feature name battery, and the stream is replayable.
 * open keeps the shell callback, runs a ReadyStateTask in the background to push the current
 * state, arms a delayed ReadyStateTask on the Dispatcher and returns a third ReadyStateTask.
 * pushState and scheduleRefresh share the callback and pendingTimer fields.
 */
package app.bridge;

import app.bridge3.DeviceInfoProvider;
import app.shell.ShellCallback;
import kotlin.jvm.functions.Function0;

public final class BatteryModule implements StreamSource {
    /**
     * 30 000 ms, so the refresh task runs 30 seconds after each scheduleRefresh call.
     */
    static final long REFRESH_INTERVAL_MS = 30_000L;

    public final DeviceInfoProvider deviceInfo;
    public final DeferredTask appActive;
    public final Dispatcher dispatcher;
    public ShellCallback callback;
    public GuardedTask pendingTimer;

    public BatteryModule(DeviceInfoProvider deviceInfo, Dispatcher dispatcher, DeferredTask appActive) {
        this.deviceInfo = deviceInfo;
        this.dispatcher = dispatcher;
        this.appActive = appActive;
    }

    @Override
    public String getStreamName() {
        return "battery";
    }

    @Override
    public String getFeature() {
        return "battery";
    }

    @Override
    public boolean isReplayable() {
        return true;
    }

    @Override
    public Function0 open(JsonArgs args, ShellCallback callback) {
        // The callback must be stored before pushState, which does nothing while it is null.
        this.callback = callback;
        pushState();
        scheduleRefresh();
        return new ReadyStateTask(this, 2);
    }

    public final void pushState() {
        if (callback == null) return;
        dispatcher.runInBackground(new ReadyStateTask(this, 1));
    }

    /** Cancels any pending refresh and schedules the next one. */
    public final void scheduleRefresh() {
        // Cancelling the previous timer first leaves at most one refresh from this method pending.
        GuardedTask pending = pendingTimer;
        if (pending != null) {
            dispatcher.cancel(pending);
        }
        pendingTimer = dispatcher.postDelayed(REFRESH_INTERVAL_MS, new ReadyStateTask(this, 0));
    }
}
