package app.bridge3;

import app.bridge.DeferredTask;
import app.shell.BridgeConfig;

import java.util.concurrent.Executor;

public final class LocationUpdateListener implements Executor {

    public final BridgeConfig dispatcher;

    public LocationUpdateListener(BridgeConfig bridgeConfig) {
        this.dispatcher = bridgeConfig;
    }

    @Override // java.util.concurrent.Executor
    public final void execute(Runnable runnable) {
        this.dispatcher.dispatcher.postToMain(new DeferredTask(14, runnable));
    }
}
