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
        Object value = ((Map) webBridge.navigator.value).get(method);
        if (value == null) {
            return null;
        }
        return value.toString();
    }
}
