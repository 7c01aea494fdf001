package app.bridge;

import kotlin.jvm.functions.Function0;
import app.bridge3.DeviceInfoProvider;
import app.shell.NetworkMonitor;
import app.shell.ShellCallback;

public final class NetworkChannel implements StreamSource {
    public final DeviceInfoProvider connectivity;
    public final Dispatcher dispatcher;
    public final NetworkMonitor listenerSlot;

    public NetworkChannel(DeviceInfoProvider deviceInfoProvider, NetworkMonitor networkMonitor, Dispatcher dispatcher) {
        this.connectivity = deviceInfoProvider;
        this.listenerSlot = networkMonitor;
        this.dispatcher = dispatcher;
    }

    @Override
    public final String getFeature() {
        return "network";
    }

    @Override
    public final String getStreamName() {
        return "network";
    }

    @Override
    public final boolean isReplayable() {
        return true;
    }

    @Override
    public final Function0 open(JsonArgs jsonArgs, ShellCallback shellCallback) {
        DispatchTask dispatchTask = new DispatchTask(this, shellCallback, 0);
        this.listenerSlot.listener = new DeferredTask(10, dispatchTask);
        dispatchTask.invoke();
        return new DeferredTask(11, this);
    }
}
