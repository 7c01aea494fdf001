package app.bridge;

import android.webkit.JavascriptInterface;

import app.shell.ShellCallback;
import app.shell.ShellTask;

/**
 * The OpenAllyApp2WebSync object when no web-message listener is attached: the sync reads,
 * plus post(json), which hands the page's message to the bridge on the main thread.
 */
public final class FallbackSyncInterface extends SyncInterface {
    public final ShellCallback callback;

    public FallbackSyncInterface(WebBridge bridge, ShellCallback callback) {
        super(bridge);
        this.callback = callback;
    }

    @JavascriptInterface
    public final void post(String json) {
        this.bridge.dispatcher.postToMain(new ShellTask(this.callback, json, 3));
    }
}
