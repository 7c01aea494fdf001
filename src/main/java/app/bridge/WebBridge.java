package app.bridge;

import android.os.SystemClock;

import app.shell.PermissionResultHandler;
import app.shell.ResultLauncher;
import app.shell.ShellCallback;
import app.shell.ShellTask;
import app.shell.web.WebShellUtils;
import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WebBridge {
    public static final Set gatedFeatures = SetsKt.setOf(new String[]{"location", "media.camera", "media.pick", "files", "clipboard.read"});
    public volatile boolean active;
    public final SessionState session;
    public final PermissionGate config;
    public final Dispatcher webView;
    public final CallRegistry navigator;
    public final SubscriptionManager channel;
    public final SessionRegistry sessions;
    public final String sdkVersion;
    public final PermissionResultHandler outbound;
    public final ElapsedClock clock;
    public final LinkedHashMap methods;
    public final LinkedHashMap streams;
    public final LinkedHashMap activeCalls;
    public DeferredTask listener;

    public WebBridge(SessionState session, PermissionGate config, Dispatcher webView, CallRegistry navigator, SubscriptionManager channel, SessionRegistry sessions, String sdkVersion, List services, List streams, PermissionResultHandler outbound) {
        ElapsedClock clock = ErrorJson.DEFAULT_CLOCK;
        this.session = session;
        this.config = config;
        this.webView = webView;
        this.navigator = navigator;
        this.channel = channel;
        this.sessions = sessions;
        this.sdkVersion = sdkVersion;
        this.outbound = outbound;
        this.clock = clock;
        this.methods = new LinkedHashMap();
        this.streams = new LinkedHashMap();
        this.activeCalls = new LinkedHashMap();
        Iterator it = services.iterator();
        while (it.hasNext()) {
            MessageHandler messageHandler = (MessageHandler) it.next();
            for (FeatureQuery featureQuery : (List<FeatureQuery>) messageHandler.getSupportedMethods()) {
                String str = featureQuery.name;
                if (this.methods.containsKey(str)) {
                    throw new IllegalStateException("app2web: " + str + " is registered twice");
                }
                this.methods.put(str, new RegisteredStream(featureQuery, messageHandler));
            }
        }
        Iterator it2 = streams.iterator();
        while (it2.hasNext()) {
            StreamSource streamSource = (StreamSource) it2.next();
            if (this.streams.containsKey(streamSource.getStreamName())) {
                throw new IllegalStateException("app2web: stream " + streamSource.getStreamName() + " is registered twice");
            }
            this.streams.put(streamSource.getStreamName(), streamSource);
        }
    }

    public final LinkedHashSet capabilities() {
        LinkedHashSet linkedHashSet = new LinkedHashSet();
        for (String str : (Set<String>) this.config.requested) {
            if (!(!this.config.settings.webMessageSupported && gatedFeatures.contains(str))) {
                linkedHashSet.add(str);
            }
        }
        return linkedHashSet;
    }

    public final JSONObject buildHelloHost() throws JSONException {
        JSONObject put = new JSONObject().put("kind", "android-shell").put("platform", "android");
        JSONObject put2 = put.put("shellVersion", "1.4");
        char[] cArr = {'.'};
        int revision = 0;
        List parts = StringsKt.split("1.4", cArr, false, 0);
        String str = 1 < parts.size() ? (String) parts.get(1) : null;
        if (str != null) {
            Integer num = StringsKt.toIntOrNull(str);
            if (num != null) {
                revision = num;
            }
        }
        JSONObject put3 = put2.put("shellRevision", revision).put("transport", this.config.settings.webMessageSupported ? "webmessage" : "legacy").put("caps", new JSONArray(CollectionsKt.toList(capabilities()))).put("sdkVersion", this.sdkVersion);
        Intrinsics.checkNotNullExpressionValue(put3, "put(...)");
        return put3;
    }

    public final void sendError(String str, ErrorCode errorCode, String str2) throws JSONException {
        if (!this.active) {
            return;
        }
        this.outbound.invoke(ErrorJson.buildError(str, errorCode, str2, null));
    }

    public final void setPaused(boolean z) {
        Collection values = this.channel.entries.values();
        Iterator it = values.iterator();
        while (it.hasNext()) {
            EventStream eventStream = ((StreamEntry) it.next()).stream;
            if (eventStream.active != z) {
                eventStream.active = z;
                if (!z) {
                    if (eventStream.policy.mode == ThrottleMode.NONE) {
                        eventStream.flushQueue();
                    } else if (eventStream.sending) {
                        eventStream.sending = false;
                        JSONObject jSONObject = eventStream.pendingData;
                        if (jSONObject != null) {
                            eventStream.publish(jSONObject);
                        }
                    }
                }
            }
        }
    }

    public final void reset() {
        try {
            disposeAll();
            this.channel.clearAll();
            this.sessions.reset();
            DeferredTask deferredTask = this.listener;
            if (deferredTask != null) {
                deferredTask.invoke();
            }
            SessionState sessionState = this.session;
            int i = sessionState.sessionCounter + 1;
            sessionState.sessionCounter = i;
            sessionState.nonce = WebShellUtils.generateHexId();
            if (this.active) {
                PermissionResultHandler permissionResultHandler = this.outbound;
                JSONObject put = new JSONObject().put("reason", "navigated");
                Intrinsics.checkNotNullExpressionValue(put, "put(...)");
                JSONObject put2 = new JSONObject().put("v", 1).put("ev", "bridge.reset").put("d", put);
                put2.put("g", i);
                String jSONObject2 = put2.toString();
                Intrinsics.checkNotNullExpressionValue(jSONObject2, "toString(...)");
                permissionResultHandler.invoke(jSONObject2);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void handleMessage(String str, boolean z, boolean z2, String str2, ResultHandler resultHandler) {
        try {
            ParsedMessage changeQuickRedirect = null;
            ErrorCode errorCode;
            String str3;
            if (!this.active) {
                return;
            }
            if (str != null && str.length() != 0) {
                try {
                    JSONObject jSONObject = new JSONObject(str);
                    if (jSONObject.optInt("v", -1) != 1) {
                        changeQuickRedirect = null;
                    } else if (jSONObject.optInt("hello", 0) == 1) {
                        changeQuickRedirect = ActivityHooks.INSTANCE;
                    } else {
                        Object opt = jSONObject.opt("id");
                        String str4 = opt instanceof String ? (String) opt : null;
                        if (str4 == null) {
                            changeQuickRedirect = null;
                        } else {
                            Object opt2 = jSONObject.opt("m");
                            String str5 = opt2 instanceof String ? (String) opt2 : null;
                            if (str5 != null && str4.length() != 0 && str5.length() != 0) {
                                JSONObject optJSONObject = jSONObject.optJSONObject("a");
                                if (optJSONObject == null) {
                                    optJSONObject = new JSONObject();
                                }
                                Object opt3 = jSONObject.opt("t");
                                String str6 = opt3 instanceof String ? (String) opt3 : null;
                                Object opt4 = jSONObject.opt("g");
                                Number number = opt4 instanceof Number ? (Number) opt4 : null;
                                changeQuickRedirect = new BridgeMessage(str4, str5, optJSONObject, str6, number != null ? Integer.valueOf(number.intValue()) : null);
                            }
                        }
                    }
                } catch (JSONException unused) {
                }
            }
            if (changeQuickRedirect == null) {
                return;
            }
            if (!z2) {
                boolean z3 = str2 != null && str2.equals(this.session.token);
                if ((changeQuickRedirect instanceof BridgeMessage) && resultHandler != null) {
                    if (z3) {
                        errorCode = ErrorCode.SUBFRAME_UNSUPPORTED;
                    } else {
                        errorCode = ErrorCode.FRAME_UNTRUSTED;
                    }
                    if (z3) {
                        str3 = "A sub-frame cannot open its own bridge; call through window.top.";
                    } else {
                        str3 = "This frame is not allowed to use native features.";
                    }
                    resultHandler.invoke(ErrorJson.buildError(((BridgeMessage) changeQuickRedirect).type, errorCode, str3, null));
                    return;
                }
                return;
            }
            if (changeQuickRedirect instanceof ActivityHooks) {
                PermissionResultHandler permissionResultHandler = this.outbound;
                int i = this.session.sessionCounter;
                JSONObject buildHelloHost = buildHelloHost();
                String str7 = this.session.nonce;
                if (z) {
                    str7 = null;
                }
                JSONObject jSONObject3 = new JSONObject().put("v", 1).put("hello", 1).put("g", i).put("host", buildHelloHost);
                if (str7 != null) {
                    jSONObject3.put("token", str7);
                }
                String jSONObject4 = jSONObject3.toString();
                Intrinsics.checkNotNullExpressionValue(jSONObject4, "toString(...)");
                permissionResultHandler.invoke(jSONObject4);
                return;
            }
            BridgeMessage bridgeMessage = (BridgeMessage) changeQuickRedirect;
            if (!z) {
                String str8 = bridgeMessage.token;
                String str9 = this.session.nonce;
                if (str8 == null || str8.length() != str9.length()) {
                    return;
                }
                // Constant-time comparison of the page token.
                int i2 = 0;
                for (int i3 = 0; i3 < str9.length(); i3++) {
                    i2 |= str9.charAt(i3) ^ str8.charAt(i3);
                }
                if (i2 != 0) {
                    return;
                }
            }
            if (this.session.token == null) {
                sendError(bridgeMessage.type, ErrorCode.DETACHED, "The page is no longer on a trusted origin.");
                return;
            }
            Integer num = bridgeMessage.status;
            if (num != null && num.intValue() != this.session.sessionCounter) {
                return;
            }
            int intValue = num != null ? num.intValue() : this.session.sessionCounter;
            String str10 = bridgeMessage.id;
            int hashCode = str10.hashCode();
            if (hashCode != -719699782) {
                if (hashCode != 122207525) {
                    if (hashCode == 1218740204 && str10.equals("bridge.unsubscribe")) {
                        this.webView.postToMain(new CloseTask(bridgeMessage, this));
                        return;
                    }
                } else if (str10.equals("bridge.subscribe")) {
                    this.webView.postToMain(new SubscribeCommand(this, bridgeMessage, intValue));
                    return;
                }
            } else if (str10.equals("bridge.dispose")) {
                this.webView.postToMain(new CloseTask(this, bridgeMessage));
                return;
            }
            RegisteredStream registeredStream = (RegisteredStream) this.methods.get(bridgeMessage.id);
            if (registeredStream == null) {
                sendError(bridgeMessage.type, ErrorCode.UNSUPPORTED_METHOD, "This app shell does not offer " + bridgeMessage.id + ".");
                return;
            }
            FeatureQuery featureQuery = registeredStream.descriptor;
            PermissionGate permissionGate = this.config;
            String str11 = featureQuery.name;
            ErrorResult errorResult = null;
            if (!permissionGate.settings.webMessageSupported && gatedFeatures.contains(featureQuery.type)) {
                ErrorCode errorCode2 = ErrorCode.UNSUPPORTED_METHOD;
                String str12 = "This app shell does not offer " + str11 + ".";
                Intrinsics.checkNotNullParameter(str12, "message");
                JSONObject jSONObject5 = new JSONObject();
                jSONObject5.put("transport", this.config.settings.webMessageSupported ? "webmessage" : "legacy");
                errorResult = new ErrorResult(errorCode2, str12, jSONObject5);
            } else {
                int i4 = featureQuery.mode;
                if (i4 > 0 && permissionGate.sdkVersion < i4) {
                    ErrorCode errorCode3 = ErrorCode.UNSUPPORTED_METHOD;
                    String concat = str11.concat(" needs a newer version of Android.");
                    Intrinsics.checkNotNullParameter(concat, "message");
                    JSONObject jSONObject6 = new JSONObject();
                    jSONObject6.put("minSdk", featureQuery.mode);
                    errorResult = new ErrorResult(errorCode3, concat, jSONObject6);
                } else if (!permissionGate.requested.contains(featureQuery.type)) {
                    ErrorCode errorCode4 = ErrorCode.FEATURE_DISABLED;
                    JSONObject jSONObject7 = new JSONObject();
                    jSONObject7.put("feature", featureQuery.type);
                    jSONObject7.put("remedy", "The app's owner can switch this on in the Builder and export the app again.");
                    errorResult = new ErrorResult(errorCode4, "That was not switched on when this app was built.", jSONObject7);
                } else {
                    String str13 = featureQuery.feature;
                    if (str13 != null && !permissionGate.activity.getPackageManager().hasSystemFeature(str13)) {
                        ErrorCode errorCode5 = ErrorCode.UNAVAILABLE;
                        String str14 = "This device does not have what " + str11 + " needs.";
                        Intrinsics.checkNotNullParameter(str14, "message");
                        JSONObject jSONObject8 = new JSONObject();
                        jSONObject8.put("systemFeature", str13);
                        errorResult = new ErrorResult(errorCode5, str14, jSONObject8);
                    } else {
                        String str15 = featureQuery.deviceId;
                        if (str15 != null) {
                            if (!permissionGate.permissionStore.isDeclared(str15)) {
                                ErrorCode errorCode6 = ErrorCode.PERMISSION_NOT_DECLARED;
                                JSONObject jSONObject9 = new JSONObject();
                                jSONObject9.put("permission", str15);
                                jSONObject9.put("remedy", "The app's owner can switch this on in the Builder and export the app again.");
                                errorResult = new ErrorResult(errorCode6, "This app was built without that permission.", jSONObject9);
                            } else if (!permissionGate.policy.isGranted(str15)) {
                                if (permissionGate.shouldShowRationale(str15)) {
                                    ErrorCode errorCode7 = ErrorCode.PERMISSION_DENIED;
                                    JSONObject jSONObject10 = new JSONObject();
                                    jSONObject10.put("permission", str15);
                                    errorResult = new ErrorResult(errorCode7, "Permission for that has not been given.", jSONObject10);
                                } else {
                                    ErrorCode errorCode8 = ErrorCode.PERMISSION_BLOCKED;
                                    JSONObject jSONObject11 = new JSONObject();
                                    jSONObject11.put("permission", str15);
                                    errorResult = new ErrorResult(errorCode8, "Permission for that was refused; it can be changed in Settings.", jSONObject11);
                                }
                            }
                        }
                    }
                }
            }
            if (errorResult != null) {
                this.outbound.invoke(ErrorJson.buildError(bridgeMessage.type, errorResult.error, errorResult.message, errorResult.data));
                return;
            }
            CallGate callGate = featureQuery.filter;
            Long l = null;
            if (callGate != null) {
                synchronized (callGate) {
                    if (callGate.inUse) {
                        l = null;
                    } else {
                        callGate.inUse = true;
                        long j = callGate.callId + 1;
                        callGate.callId = j;
                        l = Long.valueOf(j);
                    }
                }
            }
            if (featureQuery.filter != null && l == null) {
                sendError(bridgeMessage.type, ErrorCode.BUSY, "Something is already open; finish that first.");
                return;
            }
            this.clock.getClass();
            long elapsedRealtime = SystemClock.elapsedRealtime();
            PendingCall pendingCall = new PendingCall(bridgeMessage.type, intValue, l != null ? l.longValue() : 0L, this.session, callGate, new SubscriptionRemover(this, elapsedRealtime));
            this.activeCalls.put(bridgeMessage.type, pendingCall);
            GuardedTask postDelayed = this.webView.postDelayed(featureQuery.timeoutMs, new ShellTask(pendingCall, bridgeMessage, 4));
            ResultLauncher resultLauncher = new ResultLauncher();
            resultLauncher.request = bridgeMessage.id;
            resultLauncher.owner = new JsonArgs(bridgeMessage.payload);
            FileTask fileTask = new FileTask(registeredStream, resultLauncher, pendingCall, this, postDelayed);
            int ordinal = featureQuery.options.ordinal();
            if (ordinal != 0 && ordinal != 1) {
                if (ordinal != 2) {
                    throw new NoWhenBranchMatchedException();
                }
                this.webView.dispatch(pendingCall, fileTask);
            } else {
                this.webView.postToMain(fileTask);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void sendResult(String str, BridgeResult bridgeResult, long elapsedMs) {
        try {
            if (!this.active) {
                return;
            }
            if (bridgeResult instanceof DataResult) {
                PermissionResultHandler permissionResultHandler = this.outbound;
                JSONObject jSONObject = ((DataResult) bridgeResult).data;
                Intrinsics.checkNotNullParameter(str, "id");
                Intrinsics.checkNotNullParameter(jSONObject, "data");
                String jSONObject2 = new JSONObject().put("v", 1).put("id", str).put("ok", true).put("d", jSONObject).put("ms", elapsedMs).toString();
                Intrinsics.checkNotNullExpressionValue(jSONObject2, "toString(...)");
                permissionResultHandler.invoke(jSONObject2);
                return;
            }
            if (bridgeResult instanceof ErrorResult) {
                PermissionResultHandler permissionResultHandler2 = this.outbound;
                ErrorResult errorResult = (ErrorResult) bridgeResult;
                permissionResultHandler2.invoke(ErrorJson.buildError(str, errorResult.error, errorResult.message, errorResult.data));
                return;
            }
            throw new NoWhenBranchMatchedException();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void disposeAll() {
        Collection values = this.activeCalls.values();
        Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");
        Iterator it = CollectionsKt.toList(values).iterator();
        while (it.hasNext()) {
            ((PendingCall) it.next()).abandon();
        }
        this.activeCalls.clear();
    }

    /**
     * Asks the page whether it handles a system back; onDone gets the answer once (false after the timeout).
     * Returns false when the page has not taken the back button.
     */
    public final boolean requestBack(ShellCallback onDone) {
        try {
            SessionRegistry sessionRegistry = this.sessions;
            if (!this.active || !sessionRegistry.closing) {
                return false;
            }
            int token = sessionRegistry.counter + 1;
            sessionRegistry.counter = token;
            String str = String.valueOf(token);
            Ref.ObjectRef holder = new Ref.ObjectRef();
            CancelableCallback cancelableCallback = new CancelableCallback(new Ref.BooleanRef(), holder, sessionRegistry, str, onDone, 0);
            sessionRegistry.pending.put(str, cancelableCallback);
            holder.element = this.webView.postDelayed(1000L, new DeferredTask(0, cancelableCallback));
            JSONObject put = new JSONObject().put("token", str);
            this.outbound.invoke(new JSONObject().put("v", 1).put("ev", "navigation.back").put("d", put).put("g", this.session.sessionCounter).toString());
            return true;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Lets checked exceptions pass through without being declared.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
