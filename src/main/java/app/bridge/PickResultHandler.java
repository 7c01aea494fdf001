/*
 * One class backs three callbacks, and the meaning of call and picker depends on the role the
 * instance was built for. As a Function2 they are a PendingCall and a FilePickerBridge handling a
 * pick result. For pull to refresh they are a MainActivity and a SwipeRefreshLayout. For web
 * messages they are an EngineHolder and a Dispatcher. Calling a method on an instance built for
 * another role fails with ClassCastException.
 */
package app.bridge;

import ai.selterex.shell.MainActivity;
import android.net.Uri;
import android.webkit.WebView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.bridge2.FilePickerBridge;
import app.bridge2.MediaPickTask;
import app.shell.ShellCallback;
import app.shell.web.WebShellUtils;
import androidx.webkit.JavaScriptReplyProxy;
import androidx.webkit.WebViewCompat;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

public final class PickResultHandler implements SwipeRefreshLayout.OnRefreshListener, WebViewCompat.WebMessageListener, Function2 {
    public final Object picker;
    public final Object call;

    public PickResultHandler(Object call, Object picker) {
        this.call = call;
        this.picker = picker;
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        try {
            PendingCall call = (PendingCall) this.call;
            FilePickerBridge picker = (FilePickerBridge) this.picker;
            List uris = (List) p1;
            boolean cancelled = (boolean) p2;
            Intrinsics.checkNotNullParameter(uris, "uris");
            // A call that is no longer current gets no result, so a late pick cannot complete a
            // superseded request.
            if (!call.isCurrent()) return Unit.INSTANCE;
            // An empty selection counts as a cancel, and the call completes with
            // {"cancelled":true,"items":[]}.
            if (cancelled || uris.isEmpty()) {
                JSONObject result = new JSONObject()
                        .put("cancelled", true)
                        .put("items", new JSONArray());
                Intrinsics.checkNotNullExpressionValue(result, "put(...)");
                call.complete(new DataResult(result));
                return Unit.INSTANCE;
            }
            // Otherwise the URIs go to a MediaPickTask dispatched against this call.
            picker.dispatcher.dispatch(call, new MediaPickTask(call, picker, uris, 1, 2));
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /** Pull to refresh (built with the activity and the layout): reloads the page. */
    @Override
    public void onRefresh() {
        WebView webView = ((MainActivity) this.call).webView;
        // The refreshing indicator is turned off here only when there is no WebView to reload.
        if (webView != null) {
            webView.reload();
        } else {
            ((SwipeRefreshLayout) this.picker).setRefreshing(false);
        }
    }

    /**
     * The bridge's web-message listener (built with the EngineHolder and the Dispatcher): hands each message to the
     * engine with its frame's origin and a reply to that frame; the main frame's reply proxy is kept for the page.
     */
    @Override
    public void onPostMessage(WebView view, String message, Uri sourceOrigin, boolean isMainFrame, JavaScriptReplyProxy replyProxy) {
        EngineHolder holder = (EngineHolder) this.call;
        if (isMainFrame) {
            // SettleTask posts page messages through the stored proxy. Subframes still get their
            // own replies but never replace it.
            holder.binding.replyProxy = replyProxy;
        }
        WebBridge engine = holder.engine;
        // Without an engine the message is dropped and no reply is sent.
        if (engine != null) {
            // Replies pass through a kind 0 ResultHandler, which posts each reply line to the main
            // thread before it reaches the proxy.
            ResultHandler reply = new ResultHandler(this.picker, new ShellCallback(1, replyProxy), 0);
            engine.handleMessage(message, true, isMainFrame, WebShellUtils.originOf(sourceOrigin), reply);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
