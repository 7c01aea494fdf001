/*
 * Keeps every part of one WebView bridge together and offers three operations on them. syncState
 * lets each plugin stage entries in the call registry, then publishes them by swapping in a merged
 * map. resetPage empties the file registry. detach tears the bridge down in a fixed order: the web
 * bridge's own state, any pending picker request, the page's files, the web message listener, the
 * script handler, the sync target and finally the JavaScript interface on the WebView.
 */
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
    public final DeviceInfoProvider deviceInfo;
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
    public final FileRegistry fileRegistry;
    public final SyncInterface syncInterface;

    public BridgeInstaller(WebBridge webBridge, SessionState sessionState, Dispatcher dispatcher, CallRegistry callRegistry, ArrayList plugins, DeviceInfoProvider deviceInfo, LifecycleProvider lifecycle, PageBinding pageBinding, AtomicReference syncTarget, CancelFlag channelState, SyncInterface syncInterface, FallbackSyncInterface fallbackInterface, ShellWindowController startScript, ResultLauncher pickers, FileRegistry fileRegistry, ShellWindowController windowController, ShellServices services) {
        this.webBridge = webBridge;
        this.session = sessionState;
        this.dispatcher = dispatcher;
        this.callRegistry = callRegistry;
        this.plugins = plugins;
        this.deviceInfo = deviceInfo;
        this.lifecycle = lifecycle;
        this.pageBinding = pageBinding;
        this.syncTarget = syncTarget;
        this.channelState = channelState;
        this.syncInterface = syncInterface;
        this.fallbackInterface = fallbackInterface;
        this.startScript = startScript;
        this.pickers = pickers;
        this.fileRegistry = fileRegistry;
        this.windowController = windowController;
        this.services = services;
    }

    /**
     * Lets each plugin add its entries to the registry, then publishes the staged entries as a new snapshot map.
     */
    public final void syncState() {
        ArrayList<ResultSink> plugins = this.plugins;
        // The size is read once before the loop, so a plugin added to the list during delivery is
        // not visited in this pass.
        int size = plugins.size();
        for (int i = 0; i < size; i++) {
            plugins.get(i).deliver(this.callRegistry);
        }
        CallRegistry registry = this.callRegistry;
        // With nothing staged the method stops here, and the published map keeps its current
        // instance.
        if (((HashMap) registry.map).isEmpty()) {
            return;
        }
        int publishedSize = ((Map) registry.published).size();
        // The capacity is an upper bound: 3 published plus 2 staged gives 5, though a key present
        // in both collapses into one entry.
        int capacity = ((HashMap) registry.map).size() + publishedSize;
        HashMap merged = new HashMap(capacity);
        merged.putAll((Map) registry.published);
        // Staged entries are copied after the published ones, so a staged value replaces a
        // published value under the same key.
        merged.putAll((HashMap) registry.map);
        ((HashMap) registry.map).clear();
        // The published reference is replaced by a fully built map rather than changed in place,
        // so a reader holding the old map still sees a complete snapshot.
        registry.published = merged;
    }

    /**
     * Releases the page's file handles.
     */
    public final void resetPage() {
        FileRegistry fileRegistry = this.fileRegistry;
        List list;
        // The copy and the clear happen under the registry's monitor so they form one step; the
        // entries are then walked outside the lock.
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
        // The bridge is switched off first, then its disposables, subscriptions and sessions are
        // released before its sync snapshots are reset.
        webBridge.active = false;
        webBridge.disposeAll();
        webBridge.subscriptions.clearAll();
        webBridge.sessions.release();
        CallRegistry callRegistry = webBridge.syncSnapshots;
        ((HashMap) callRegistry.map).clear();
        // Same publish pattern as syncState: the snapshot reference is swapped for an empty map
        // rather than cleared in place.
        callRegistry.published = MapsKt.emptyMap();
        ResultLauncher pickers = this.pickers;
        ResultLauncher pending = (ResultLauncher) pickers.request;
        if (pending != null) {
            // The request is nulled before it is discarded, so a second detach finds nothing left
            // to discard.
            pickers.request = null;
            LaunchSupport.discard((ResultLauncher) pending.request);
        }
        resetPage();
        PageBinding pageBinding = this.pageBinding;
        // This block runs only while a binding still holds a WebView; nulling the WebView and
        // reply proxy first makes a repeated detach skip it.
        if (pageBinding != null && (webView = pageBinding.webView) != null) {
            pageBinding.webView = null;
            pageBinding.replyProxy = null;
            if (WebShellUtils.isFeatureSupported("WEB_MESSAGE_LISTENER")) {
                try {
                    // The androidx check throws UnsupportedOperationException, a RuntimeException,
                    // when the WebView lacks the feature. The empty catch takes that and any
                    // failure of the reflective call, so detach carries on.
                    if (!WebViewFeatureInternal.WEB_MESSAGE_LISTENER.isSupportedByWebView()) {
                        throw WebViewFeatureInternal.getUnsupportedOperationException();
                    }
                    WebShellUtils.callBoundary(WebViewCompat.getProvider(webView), "WebViewProviderBoundaryInterface", "removeWebMessageListener", new Class[]{String.class}, new Object[]{"__oa2wPort"});
                } catch (RuntimeException e) {
                }
            }
        }
        ShellWindowController startScript = this.startScript;
        // In this controller the orientation field holds the script handler, which is cast to
        // InvocationHandler for the boundary call. It is nulled first, so the handler is removed
        // at most once.
        Object scriptHandler = startScript.orientation;
        if (scriptHandler != null) {
            startScript.orientation = null;
            try {
                WebShellUtils.callBoundary((InvocationHandler) scriptHandler, "ScriptHandlerBoundaryInterface", "remove", new Class[0], new Object[0]);
            } catch (RuntimeException e2) {
            }
        }
        this.syncTarget.set(null);
        WebView syncWebView = this.webView;
        if (syncWebView != null) {
            // The interface is removed while the WebView reference is still held; the reference is
            // dropped on the next line.
            syncWebView.removeJavascriptInterface("OpenAllyApp2WebSync");
        }
        this.webView = null;
    }
}
