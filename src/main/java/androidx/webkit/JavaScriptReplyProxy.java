// Stand-in: own code for the part of androidx.webkit that this app calls (the library is not served here).
package androidx.webkit;

import app.shell.web.WebShellUtils;

import java.lang.reflect.InvocationHandler;

/** The reply channel to the frame that posted a web message: the provider's JsReplyProxyBoundaryInterface. */
public final class JavaScriptReplyProxy {
    public final InvocationHandler boundaryInterface;

    public JavaScriptReplyProxy(InvocationHandler replyProxy) {
        this.boundaryInterface = replyProxy;
    }

    /**
     * Sends the string to the frame that posted the message, through a reflective call on the
     * provider's reply-proxy object.
     */
    public final void postMessage(String message) {
        WebShellUtils.callBoundary(this.boundaryInterface, "JsReplyProxyBoundaryInterface", "postMessage", new Class[]{String.class}, new Object[]{message});
    }
}
