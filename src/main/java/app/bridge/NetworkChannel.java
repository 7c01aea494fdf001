/*
 * Replayable stream source for the network stream under the network feature. open wraps the
 * emitter in a DispatchTask and sets a DeferredTask around it as the monitor's listener. It then
 * invokes the task once straight away and hands back a DeferredTask built over this channel.
 */
package app.bridge;

import kotlin.jvm.functions.Function0;
import app.bridge3.DeviceInfoProvider;
import app.shell.NetworkMonitor;
import app.shell.ShellCallback;

public final class NetworkChannel implements StreamSource {
    public final DeviceInfoProvider connectivity;
    public final Dispatcher dispatcher;
    public final NetworkMonitor monitor;

    public NetworkChannel(DeviceInfoProvider connectivity, NetworkMonitor monitor, Dispatcher dispatcher) {
        this.connectivity = connectivity;
        this.monitor = monitor;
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
    public final Function0 open(JsonArgs args, ShellCallback emit) {
        DispatchTask dispatchTask = new DispatchTask(this, emit, 0);
        // The listener is in place before the first invoke, and it replaces any listener an
        // earlier open set on the same monitor.
        this.monitor.listener = new DeferredTask(10, dispatchTask);
        dispatchTask.invoke();
        return new DeferredTask(11, this);
    }
}
