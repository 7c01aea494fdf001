package app.bridge;

import android.webkit.WebView;

import java.lang.reflect.InvocationHandler;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import app.bridge3.DeviceInfoProvider;
import app.bridge3.FileEntry;
import app.bridge3.FileRegistry;
import app.bridge3.LifecycleProvider;
import app.device.LaunchSupport;
import app.shell.web.WebShellUtils;
import androidx.webkit.WebViewCompat;
import androidx.webkit.internal.WebViewFeatureInternal;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import app.shell.ResultLauncher;

/**
 * Holds the parts of a bridge and tears them down.
 */
public final class BridgeInstaller {
    public final ArrayList plugins;
    public final AtomicReference syncTarget;
    public WebView webView;
    public final WebBridge webBridge;
    public final DeviceInfoProvider channel;
    public final FallbackSyncInterface fallbackInterface;
    public final ShellWindowController startScript;
    public final PageBinding pageBinding;
    public final ShellWindowController windowController;
    public final CallRegistry callRegistry;
    public final SessionState session;
    public final Dispatcher dispatcher;
    public final ResultLauncher pickers;
    public final ShellServices services;
    public final CancelFlag channelState;
    public final LifecycleProvider lifecycle;
    public final FileRegistry cancelFlag;
    public final SyncInterface syncInterface;

    public BridgeInstaller(WebBridge webBridge, SessionState sessionState, Dispatcher dispatcher, CallRegistry callRegistry, ArrayList arrayList, DeviceInfoProvider deviceInfoProvider, LifecycleProvider lifecycleProvider, PageBinding pageBinding, AtomicReference syncTarget, CancelFlag channelState, SyncInterface syncInterface, FallbackSyncInterface fallbackInterface, ShellWindowController shellWindowController, ResultLauncher resultLauncher, FileRegistry fileRegistry, ShellWindowController shellWindowController2, ShellServices shellServices) {
        this.webBridge = webBridge;
        this.session = sessionState;
        this.dispatcher = dispatcher;
        this.callRegistry = callRegistry;
        this.plugins = arrayList;
        this.channel = deviceInfoProvider;
        this.lifecycle = lifecycleProvider;
        this.pageBinding = pageBinding;
        this.syncTarget = syncTarget;
        this.channelState = channelState;
        this.syncInterface = syncInterface;
        this.fallbackInterface = fallbackInterface;
        this.startScript = shellWindowController;
        this.pickers = resultLauncher;
        this.cancelFlag = fileRegistry;
        this.windowController = shellWindowController2;
        this.services = shellServices;
    }

    /**
     * Lets each plugin add its entries to the registry, then publishes the staged entries as a new snapshot map.
     */
    public final void syncState() {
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
    public final void resetPage() {
        FileRegistry fileRegistry = this.cancelFlag;
        List list;
        synchronized (fileRegistry) {
            Collection values = fileRegistry.files.values();
            list = CollectionsKt.toList(values);
            fileRegistry.files.clear();
        }
        for (FileEntry fileEntry : (List<FileEntry>) list) {
            fileEntry.getClass();
        }
    }

    /**
     * Tears down the bridge and detaches it from the WebView.
     */
    public final void detach() {
        WebView webView;
        WebBridge webBridge = this.webBridge;
        webBridge.active = false;
        webBridge.disposeAll();
        webBridge.channel.clearAll();
        webBridge.sessions.release();
        CallRegistry callRegistry = webBridge.navigator;
        ((HashMap) callRegistry.map).clear();
        callRegistry.value = MapsKt.emptyMap();
        ResultLauncher resultLauncher = this.pickers;
        ResultLauncher resultLauncher2 = (ResultLauncher) resultLauncher.request;
        if (resultLauncher2 != null) {
            resultLauncher.request = null;
            LaunchSupport.discard((ResultLauncher) resultLauncher2.request);
        }
        resetPage();
        PageBinding pageBinding = this.pageBinding;
        if (pageBinding != null && (webView = pageBinding.webView) != null) {
            pageBinding.webView = null;
            pageBinding.replyProxy = null;
            if (WebShellUtils.isFeatureSupported("WEB_MESSAGE_LISTENER")) {
                try {
                    if (!WebViewFeatureInternal.WEB_MESSAGE_LISTENER.isSupportedByWebView()) {
                        throw WebViewFeatureInternal.getUnsupportedOperationException();
                    }
                    WebShellUtils.callBoundary(WebViewCompat.getProvider(webView), "WebViewProviderBoundaryInterface", "removeWebMessageListener", new Class[]{String.class}, new Object[]{"__oa2wPort"});
                } catch (RuntimeException e) {
                }
            }
        }
        ShellWindowController shellWindowController = this.startScript;
        Object scriptHandler = shellWindowController.orientation;
        if (scriptHandler != null) {
            shellWindowController.orientation = null;
            try {
                WebShellUtils.callBoundary((InvocationHandler) scriptHandler, "ScriptHandlerBoundaryInterface", "remove", new Class[0], new Object[0]);
            } catch (RuntimeException e2) {
            }
        }
        this.syncTarget.set(null);
        WebView webView2 = this.webView;
        if (webView2 != null) {
            webView2.removeJavascriptInterface("OpenAllyApp2WebSync");
        }
        this.webView = null;
    }
}
