/*
 * Executor that does not run work inline: each Runnable is wrapped in a DeferredTask and posted
 * through the config's dispatcher with postToMain.
 */
package app.bridge3;

import app.bridge.DeferredTask;
import app.shell.BridgeConfig;

import java.util.concurrent.Executor;

public final class LocationUpdateListener implements Executor {

    public final BridgeConfig config;

    public LocationUpdateListener(BridgeConfig config) {
        this.config = config;
    }

    @Override
    public final void execute(Runnable runnable) {
        this.config.dispatcher.postToMain(new DeferredTask(14, runnable));
    }
}
