package app.bridge;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.chromium.support_lib_boundary.ScriptHandlerBoundaryInterface;

import platform.DeviceInfoProvider;
import platform.FileEntry;
import platform.FileRegistry;
import platform.LifecycleProvider;
import platform.Pickers;
import app.shell.ResultLauncher;

/**
 * Holds the parts of a bridge and tears them down.
 */
public final class BridgeInstaller {
    public final ArrayList plugins;
    public final g0.i_2 scriptHandle;
    public WebView webView;
    public final WebBridge host;
    public final DeviceInfoProvider channel;
    public final CallbackBridge webMessageSink;
    public final ShellWindowController webViewBridge;
    public final PageBinding scriptHolder;
    public final ShellWindowController dialogs;
    public final CallRegistry callRegistry;
    public final SessionState session;
    public final Dispatcher dispatcher;
    public final ResultLauncher pickers;
    public final ShellServices lifecycle;
    public final CancelFlag messenger;
    public final LifecycleProvider router;
    public final FileRegistry waitingRequests;
    public final BridgeBase listeners;

    public BridgeInstaller(WebBridge webBridge, SessionState sessionState, Dispatcher dispatcher, CallRegistry callRegistry, ArrayList arrayList, DeviceInfoProvider deviceInfoProvider, LifecycleProvider lifecycleProvider, PageBinding pageBinding, g0.i_2 scriptHandle, CancelFlag cancelFlag, BridgeBase bridgeBase, CallbackBridge callbackBridge, ShellWindowController shellWindowController, ResultLauncher resultLauncher, FileRegistry fileRegistry, ShellWindowController shellWindowController2, ShellServices shellServices) {
        this.host = webBridge;
        this.session = sessionState;
        this.dispatcher = dispatcher;
        this.callRegistry = callRegistry;
        this.plugins = arrayList;
        this.channel = deviceInfoProvider;
        this.router = lifecycleProvider;
        this.scriptHolder = pageBinding;
        this.scriptHandle = scriptHandle;
        this.messenger = cancelFlag;
        this.listeners = bridgeBase;
        this.webMessageSink = callbackBridge;
        this.webViewBridge = shellWindowController;
        this.pickers = resultLauncher;
        this.waitingRequests = fileRegistry;
        this.dialogs = shellWindowController2;
        this.lifecycle = shellServices;
    }

    /**
     * Lets each plugin add its entries to the registry, then publishes the staged entries as a new snapshot map.
     */
    public final void applyPending() {
        ArrayList<ResultSink> arrayList = this.plugins;
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            arrayList.get(i).deliver(this.callRegistry);
        }
        CallRegistry registry = this.callRegistry;
        if (((HashMap) registry.map).isEmpty()) {
            return;
        }
        int publishedSize = ((Map) registry.value).size();
        int capacity = ((HashMap) registry.map).size() + publishedSize;
        HashMap merged = new HashMap(capacity);
        merged.putAll((Map) registry.value);
        merged.putAll((HashMap) registry.map);
        ((HashMap) registry.map).clear();
        registry.value = merged;
    }

    /**
     * Empties the waiting requests.
     */
    public final void clearPending() {
        FileRegistry fileRegistry = this.waitingRequests;
        List list;
        synchronized (fileRegistry) {
            Collection values = fileRegistry.entries.values();
            list = i0.d_2.K(values);
            fileRegistry.entries.clear();
        }
        for (FileEntry fileEntry : (List<FileEntry>) list) {
            fileEntry.getClass();
        }
    }

    /**
     * Tears down the bridge and detaches it from the WebView.
     */
    public final void dispose() {
        WebView webView;
        WebBridge webBridge = this.host;
        webBridge.active = false;
        webBridge.disposeAll();
        webBridge.channel.release();
        webBridge.sessions.release();
        CallRegistry callRegistry = webBridge.navigator;
        ((HashMap) callRegistry.map).clear();
        callRegistry.value = i0.m_2.a;
        ResultLauncher resultLauncher = this.pickers;
        ResultLauncher resultLauncher2 = (ResultLauncher) resultLauncher.request;
        if (resultLauncher2 != null) {
            resultLauncher.request = null;
            Pickers.cancel((ResultLauncher) resultLauncher2.request);
        }
        clearPending();
        PageBinding pageBinding = this.scriptHolder;
        if (pageBinding != null && (webView = pageBinding.webView) != null) {
            pageBinding.webView = null;
            pageBinding.activeStream = null;
            if (x0.b_2.n("WEB_MESSAGE_LISTENER")) {
                try {
                    int ignored = f0.d_2.a;
                    if (!g0.m_2.e.b()) {
                        throw g0.m_2.a();
                    }
                    g0.o_2.a.createWebView(webView).removeWebMessageListener("__oa2wPort");
                } catch (RuntimeException e) {
                }
            }
        }
        ShellWindowController shellWindowController = this.webViewBridge;
        g0.i_2 scriptHandler = (g0.i_2) shellWindowController.orientation;
        if (scriptHandler != null) {
            shellWindowController.orientation = null;
            try {
                ((ScriptHandlerBoundaryInterface) scriptHandler.a).remove();
            } catch (RuntimeException e2) {
            }
        }
        this.scriptHandle.a = null;
        WebView webView2 = this.webView;
        if (webView2 != null) {
            webView2.removeJavascriptInterface("OpenAllyApp2WebSync");
        }
        this.webView = null;
    }
}
