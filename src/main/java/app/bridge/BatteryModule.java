package app.bridge;

import app.bridge3.DeviceInfoProvider;
import app.shell.ShellCallback;
import kotlin.jvm.functions.Function0;

public final class BatteryModule implements StreamSource {
    static final long REFRESH_INTERVAL_MS = 30_000L;

    public final DeviceInfoProvider host;
    public final DeferredTask receiver;
    public final Dispatcher executors;
    public ShellCallback callback;
    public GuardedTask pendingTimer;

    public BatteryModule(DeviceInfoProvider host, Dispatcher executors, DeferredTask receiver) {
        this.host = host;
        this.executors = executors;
        this.receiver = receiver;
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
        this.callback = callback;
        pushState();
        scheduleRefresh();
        return new ReadyStateTask(this, 2);
    }

    public final void pushState() {
        if (callback == null) return;
        executors.runInBackground(new ReadyStateTask(this, 1));
    }

    /** Cancels any pending refresh and schedules the next one. */
    public final void scheduleRefresh() {
        GuardedTask pending = pendingTimer;
        if (pending != null) {
            executors.cancel(pending);
        }
        pendingTimer = executors.postDelayed(REFRESH_INTERVAL_MS, new ReadyStateTask(this, 0));
    }
}
