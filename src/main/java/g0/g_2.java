// Stand-in: own code for the part of androidx.webkit that this app calls (the library is not served here).
package g0;

import app.shell.web.WebShellUtils;

import java.lang.reflect.InvocationHandler;

/** The reply channel to the frame that posted a web message: the provider's JsReplyProxyBoundaryInterface. */
public final class g_2 {
    public final InvocationHandler a;

    public g_2(InvocationHandler replyProxy) {
        this.a = replyProxy;
    }

    public final void postMessage(String message) {
        WebShellUtils.callBoundary(this.a, "JsReplyProxyBoundaryInterface", "postMessage", new Class[]{String.class}, new Object[]{message});
    }
}
