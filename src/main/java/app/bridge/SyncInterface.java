package app.bridge;

import android.webkit.JavascriptInterface;

import java.util.Map;

/**
 * The OpenAllyApp2WebSync object: answers a "*Sync" method from the published snapshot.
 * Runs on the JavaBridge thread, so it reads only the volatile snapshot.
 */
public class SyncInterface {
    public final WebBridge bridge;

    public SyncInterface(WebBridge bridge) {
        this.bridge = bridge;
    }

    @JavascriptInterface
    public final String getSync(String method) {
        WebBridge webBridge = this.bridge;
        if (!webBridge.active || webBridge.session.token == null || method == null) {
            return null;
        }
        // Only for a method whose feature the config switched on and this transport offers, as for a call.
        RegisteredStream route = (RegisteredStream) webBridge.methods.get(method);
        if (route == null || !webBridge.capabilities().contains(route.descriptor.feature)) {
            return null;
        }
        Object value = ((Map) webBridge.syncSnapshots.published).get(method);
        if (value == null) {
            return null;
        }
        return value.toString();
    }
}
