/*
 * Native side of a JSON message bridge between a web page and the Android shell. handleMessage
 * parses each incoming message, answers hello handshakes, checks frame, token and session
 * generation, and routes the bridge.subscribe, bridge.unsubscribe and bridge.dispose control
 * calls. Other methods go through feature, SDK, system-feature and permission checks, then run
 * their registered handler on the main thread or through the dispatcher. Results and errors go
 * back through the outbound handler. On navigation, reset tears down calls, subscriptions and back
 * requests, then bumps the session generation and nonce, so messages from the old page are
 * rejected.
 */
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
    /**
     * Features that are refused, and left out of capabilities, when web messages are unsupported
     * and the legacy transport is in use.
     */
    public static final Set gatedFeatures = SetsKt.setOf(new String[]{"location", "media.camera", "media.pick", "files", "clipboard.read"});
    /**
     * Volatile so a change is seen from any thread. While false, handleMessage, sendResult and
     * sendError do nothing and requestBack returns false.
     */
    public volatile boolean active;
    public final SessionState session;
    public final PermissionGate permissionGate;
    public final Dispatcher dispatcher;
    public final CallRegistry syncSnapshots;
    public final SubscriptionManager subscriptions;
    public final SessionRegistry sessions;
    public final String sdkVersion;
    public final PermissionResultHandler outbound;
    public final ElapsedClock clock;
    /**
     * Method name to RegisteredStream route; a name can belong to only one service.
     */
    public final LinkedHashMap methods;
    public final LinkedHashMap streams;
    /**
     * In-flight calls keyed by call id; disposeAll abandons and removes them.
     */
    public final LinkedHashMap activeCalls;
    /**
     * Optional hook that reset runs after calls, subscriptions and back requests are cleared.
     */
    public DeferredTask listener;

    public WebBridge(SessionState session, PermissionGate permissionGate, Dispatcher dispatcher, CallRegistry syncSnapshots, SubscriptionManager subscriptions, SessionRegistry sessions, String sdkVersion, List services, List streams, PermissionResultHandler outbound) {
        ElapsedClock clock = ErrorJson.DEFAULT_CLOCK;
        this.session = session;
        this.permissionGate = permissionGate;
        this.dispatcher = dispatcher;
        this.syncSnapshots = syncSnapshots;
        this.subscriptions = subscriptions;
        this.sessions = sessions;
        this.sdkVersion = sdkVersion;
        this.outbound = outbound;
        this.clock = clock;
        this.methods = new LinkedHashMap();
        this.streams = new LinkedHashMap();
        this.activeCalls = new LinkedHashMap();
        // A method or stream name registered twice throws IllegalStateException at construction,
        // instead of one route replacing another.
        Iterator it = services.iterator();
        while (it.hasNext()) {
            MessageHandler messageHandler = (MessageHandler) it.next();
            for (FeatureQuery featureQuery : (List<FeatureQuery>) messageHandler.getSupportedMethods()) {
                String method = featureQuery.name;
                if (this.methods.containsKey(method)) {
                    throw new IllegalStateException("app2web: " + method + " is registered twice");
                }
                this.methods.put(method, new RegisteredStream(featureQuery, messageHandler));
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

    /**
     * Returns the requested features in the gate's iteration order. For example, location is
     * offered with web messages but dropped on the legacy transport.
     */
    public final LinkedHashSet capabilities() {
        LinkedHashSet offered = new LinkedHashSet();
        for (String feature : (Set<String>) this.permissionGate.requested) {
            // Keeps a feature unless the transport is legacy and the feature is gated.
            if (!(!this.permissionGate.channelState.webMessageSupported && gatedFeatures.contains(feature))) {
                offered.add(feature);
            }
        }
        return offered;
    }

    public final JSONObject buildHelloHost() throws JSONException {
        JSONObject host = new JSONObject().put("kind", "android-shell").put("platform", "android");
        JSONObject versioned = host.put("shellVersion", "1.4");
        // The revision is the second dot-separated part of the fixed version string. 1.4 splits
        // into 1 and 4, giving shellRevision 4; a missing or non-numeric part leaves 0.
        char[] separators = {'.'};
        int revision = 0;
        List parts = StringsKt.split("1.4", separators, false, 0);
        String revisionText = 1 < parts.size() ? (String) parts.get(1) : null;
        if (revisionText != null) {
            Integer parsedRevision = StringsKt.toIntOrNull(revisionText);
            if (parsedRevision != null) {
                revision = parsedRevision;
            }
        }
        // The host object holds the kind, platform, version and revision, the transport name, the
        // offered capabilities and the SDK version.
        JSONObject hello = versioned.put("shellRevision", revision).put("transport", this.permissionGate.channelState.webMessageSupported ? "webmessage" : "legacy").put("caps", new JSONArray(CollectionsKt.toList(capabilities()))).put("sdkVersion", this.sdkVersion);
        Intrinsics.checkNotNullExpressionValue(hello, "put(...)");
        return hello;
    }

    /**
     * Sends an ErrorJson error with no detail, and only while the bridge is active.
     */
    public final void sendError(String id, ErrorCode code, String message) throws JSONException {
        if (!this.active) {
            return;
        }
        this.outbound.invoke(ErrorJson.buildError(id, code, message, null));
    }

    /**
     * Pauses or resumes every subscribed event stream, leaving streams already in the requested
     * state alone. On resume, an unthrottled stream flushes its queue. A throttled stream that
     * held data while paused publishes its pendingData once, if there is any.
     */
    public final void setPaused(boolean paused) {
        Collection values = this.subscriptions.entries.values();
        Iterator it = values.iterator();
        while (it.hasNext()) {
            EventStream eventStream = ((StreamEntry) it.next()).stream;
            if (eventStream.paused != paused) {
                eventStream.paused = paused;
                if (!paused) {
                    if (eventStream.policy.mode == ThrottleMode.NONE) {
                        eventStream.flushQueue();
                    } else if (eventStream.heldWhilePaused) {
                        eventStream.heldWhilePaused = false;
                        JSONObject pending = eventStream.pendingData;
                        if (pending != null) {
                            eventStream.publish(pending);
                        }
                    }
                }
            }
        }
    }

    /**
     * Teardown on navigation. It abandons calls, clears subscriptions, resolves back requests as
     * unhandled and runs the listener. It then increments sessionCounter and draws a new nonce, so
     * handleMessage drops messages that carry the old generation or token.
     */
    public final void reset() {
        try {
            disposeAll();
            this.subscriptions.clearAll();
            this.sessions.reset();
            DeferredTask onReset = this.listener;
            if (onReset != null) {
                onReset.invoke();
            }
            SessionState sessionState = this.session;
            int generation = sessionState.sessionCounter + 1;
            sessionState.sessionCounter = generation;
            sessionState.nonce = WebShellUtils.generateHexId();
            // The page is told through a bridge.reset event with reason navigated and the new
            // generation; for example, a counter of 3 becomes 4 and g is sent as 4.
            if (this.active) {
                PermissionResultHandler outbound = this.outbound;
                JSONObject detail = new JSONObject().put("reason", "navigated");
                Intrinsics.checkNotNullExpressionValue(detail, "put(...)");
                JSONObject event = new JSONObject().put("v", 1).put("ev", "bridge.reset").put("d", detail);
                event.put("g", generation);
                String json = event.toString();
                Intrinsics.checkNotNullExpressionValue(json, "toString(...)");
                outbound.invoke(json);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void handleMessage(String json, boolean viaWebMessage, boolean isMainFrame, String origin, ResultHandler reply) {
        try {
            ParsedMessage parsed = null;
            ErrorCode errorCode;
            String refusal;
            if (!this.active) {
                return;
            }
            // Anything malformed parses to null and is dropped with no reply: invalid JSON, v
            // other than 1, or an id or m that is not a non-empty string.
            if (json != null && json.length() != 0) {
                try {
                    JSONObject root = new JSONObject(json);
                    if (root.optInt("v", -1) != 1) {
                        parsed = null;
                    } else if (root.optInt("hello", 0) == 1) {
                        parsed = ActivityHooks.INSTANCE;
                    } else {
                        Object idValue = root.opt("id");
                        String id = idValue instanceof String ? (String) idValue : null;
                        if (id == null) {
                            parsed = null;
                        } else {
                            Object methodValue = root.opt("m");
                            String method = methodValue instanceof String ? (String) methodValue : null;
                            if (method != null && id.length() != 0 && method.length() != 0) {
                                // A missing or non-object a becomes an empty object. t is the page
                                // token and g the page's generation, truncated to an int; both are
                                // optional.
                                JSONObject args = root.optJSONObject("a");
                                if (args == null) {
                                    args = new JSONObject();
                                }
                                Object tokenValue = root.opt("t");
                                String token = tokenValue instanceof String ? (String) tokenValue : null;
                                Object generationValue = root.opt("g");
                                Number number = generationValue instanceof Number ? (Number) generationValue : null;
                                parsed = new BridgeMessage(id, method, args, token, number != null ? Integer.valueOf(number.intValue()) : null);
                            }
                        }
                    }
                } catch (JSONException ignored) {
                }
            }
            if (parsed == null) {
                return;
            }
            // Messages from sub-frames never run. A call with a reply handler gets
            // SUBFRAME_UNSUPPORTED when the origin equals session.token, and FRAME_UNTRUSTED
            // otherwise. Hellos, and calls without a reply handler, are dropped.
            if (!isMainFrame) {
                boolean sameOrigin = origin != null && origin.equals(this.session.token);
                if ((parsed instanceof BridgeMessage) && reply != null) {
                    if (sameOrigin) {
                        errorCode = ErrorCode.SUBFRAME_UNSUPPORTED;
                    } else {
                        errorCode = ErrorCode.FRAME_UNTRUSTED;
                    }
                    if (sameOrigin) {
                        refusal = "A sub-frame cannot open its own bridge; call through window.top.";
                    } else {
                        refusal = "This frame is not allowed to use native features.";
                    }
                    reply.invoke(ErrorJson.buildError(((BridgeMessage) parsed).callId, errorCode, refusal, null));
                    return;
                }
                return;
            }
            if (parsed instanceof ActivityHooks) {
                PermissionResultHandler outbound = this.outbound;
                int generation = this.session.sessionCounter;
                JSONObject host = buildHelloHost();
                String token = this.session.nonce;
                // Over web messages the nonce is left out of the hello, because those calls skip
                // the token check below. On the legacy transport the page receives the nonce to
                // send back in t.
                if (viaWebMessage) {
                    token = null;
                }
                JSONObject hello = new JSONObject().put("v", 1).put("hello", 1).put("g", generation).put("host", host);
                if (token != null) {
                    hello.put("token", token);
                }
                String helloJson = hello.toString();
                Intrinsics.checkNotNullExpressionValue(helloJson, "toString(...)");
                outbound.invoke(helloJson);
                return;
            }
            BridgeMessage bridgeMessage = (BridgeMessage) parsed;
            // Legacy-transport calls must carry the current nonce; a missing, wrong-length or
            // mismatched token drops the message with no reply.
            if (!viaWebMessage) {
                String pageToken = bridgeMessage.token;
                String nonce = this.session.nonce;
                if (pageToken == null || pageToken.length() != nonce.length()) {
                    return;
                }
                // Constant-time comparison of the page token.
                int diff = 0;
                // Each character pair is XORed and ORed into diff, so diff is nonzero if any
                // position differs. For example, abc against abd gives 0 for a and b and nonzero
                // for c.
                for (int i = 0; i < nonce.length(); i++) {
                    diff |= nonce.charAt(i) ^ pageToken.charAt(i);
                }
                if (diff != 0) {
                    return;
                }
            }
            // Because this follows the token check, only callers that passed it receive the
            // DETACHED error.
            if (this.session.token == null) {
                sendError(bridgeMessage.callId, ErrorCode.DETACHED, "The page is no longer on a trusted origin.");
                return;
            }
            // A call tagged with another generation is dropped silently; for example, g 3 is
            // dropped when the counter is 4. An untagged call counts as the current generation.
            Integer pageGeneration = bridgeMessage.generation;
            if (pageGeneration != null && pageGeneration.intValue() != this.session.sessionCounter) {
                return;
            }
            int generation = pageGeneration != null ? pageGeneration.intValue() : this.session.sessionCounter;
            String method = bridgeMessage.method;
            // Matches on the string hash and then confirms with equals. The three control methods
            // are posted to the main thread and skip the feature checks.
            int hashCode = method.hashCode();
            if (hashCode != -719699782) {
                if (hashCode != 122207525) {
                    if (hashCode == 1218740204 && method.equals("bridge.unsubscribe")) {
                        this.dispatcher.postToMain(new CloseTask(bridgeMessage, this));
                        return;
                    }
                } else if (method.equals("bridge.subscribe")) {
                    this.dispatcher.postToMain(new SubscribeCommand(this, bridgeMessage, generation));
                    return;
                }
            } else if (method.equals("bridge.dispose")) {
                this.dispatcher.postToMain(new CloseTask(this, bridgeMessage));
                return;
            }
            // Any other method must be registered by a service, or it gets UNSUPPORTED_METHOD.
            RegisteredStream route = (RegisteredStream) this.methods.get(bridgeMessage.method);
            if (route == null) {
                sendError(bridgeMessage.callId, ErrorCode.UNSUPPORTED_METHOD, "This app shell does not offer " + bridgeMessage.method + ".");
                return;
            }
            FeatureQuery featureQuery = route.descriptor;
            PermissionGate permissionGate = this.permissionGate;
            String methodName = featureQuery.name;
            ErrorResult errorResult = null;
            // Checks run in a fixed order and the first failure wins: a gated feature on legacy
            // transport, then minimum SDK, a feature not requested at build, a missing system
            // feature, an undeclared permission, and finally an ungranted permission.
            if (!permissionGate.channelState.webMessageSupported && gatedFeatures.contains(featureQuery.feature)) {
                ErrorCode code = ErrorCode.UNSUPPORTED_METHOD;
                String message = "This app shell does not offer " + methodName + ".";
                Intrinsics.checkNotNullParameter(message, "message");
                JSONObject detail = new JSONObject();
                detail.put("transport", this.permissionGate.channelState.webMessageSupported ? "webmessage" : "legacy");
                errorResult = new ErrorResult(code, message, detail);
            } else {
                int minSdk = featureQuery.minSdk;
                // A minSdk of 0 or less means no minimum. For example, minSdk 33 on a device
                // reporting 30 is refused with detail minSdk 33.
                if (minSdk > 0 && permissionGate.sdkVersion < minSdk) {
                    ErrorCode code = ErrorCode.UNSUPPORTED_METHOD;
                    String message = methodName.concat(" needs a newer version of Android.");
                    Intrinsics.checkNotNullParameter(message, "message");
                    JSONObject detail = new JSONObject();
                    detail.put("minSdk", featureQuery.minSdk);
                    errorResult = new ErrorResult(code, message, detail);
                } else if (!permissionGate.requested.contains(featureQuery.feature)) {
                    ErrorCode code = ErrorCode.FEATURE_DISABLED;
                    JSONObject detail = new JSONObject();
                    detail.put("feature", featureQuery.feature);
                    detail.put("remedy", "The app's owner can switch this on in the Builder and export the app again.");
                    errorResult = new ErrorResult(code, "That was not switched on when this app was built.", detail);
                } else {
                    String systemFeature = featureQuery.systemFeature;
                    if (systemFeature != null && !permissionGate.activity.getPackageManager().hasSystemFeature(systemFeature)) {
                        ErrorCode code = ErrorCode.UNAVAILABLE;
                        String message = "This device does not have what " + methodName + " needs.";
                        Intrinsics.checkNotNullParameter(message, "message");
                        JSONObject detail = new JSONObject();
                        detail.put("systemFeature", systemFeature);
                        errorResult = new ErrorResult(code, message, detail);
                    } else {
                        String permission = featureQuery.permission;
                        if (permission != null) {
                            if (!permissionGate.permissionStore.isDeclared(permission)) {
                                ErrorCode code = ErrorCode.PERMISSION_NOT_DECLARED;
                                JSONObject detail = new JSONObject();
                                detail.put("permission", permission);
                                detail.put("remedy", "The app's owner can switch this on in the Builder and export the app again.");
                                errorResult = new ErrorResult(code, "This app was built without that permission.", detail);
                            } else if (!permissionGate.permissionQueue.isGranted(permission)) {
                                // An ungranted permission is not requested here. When
                                // shouldShowRationale is true the call gets PERMISSION_DENIED;
                                // otherwise it gets PERMISSION_BLOCKED.
                                if (permissionGate.shouldShowRationale(permission)) {
                                    ErrorCode code = ErrorCode.PERMISSION_DENIED;
                                    JSONObject detail = new JSONObject();
                                    detail.put("permission", permission);
                                    errorResult = new ErrorResult(code, "Permission for that has not been given.", detail);
                                } else {
                                    ErrorCode code = ErrorCode.PERMISSION_BLOCKED;
                                    JSONObject detail = new JSONObject();
                                    detail.put("permission", permission);
                                    errorResult = new ErrorResult(code, "Permission for that was refused; it can be changed in Settings.", detail);
                                }
                            }
                        }
                    }
                }
            }
            // Check failures go straight to outbound with their detail object.
            if (errorResult != null) {
                this.outbound.invoke(ErrorJson.buildError(bridgeMessage.callId, errorResult.code, errorResult.message, errorResult.detail));
                return;
            }
            // A gate lets one call of its kind run at a time. Under the gate's lock, a free gate
            // is marked in use and its callId is incremented to make the ticket, so callId 7 gives
            // ticket 8. A busy gate gives no ticket, and the call is refused with BUSY.
            CallGate callGate = featureQuery.gate;
            Long ticket = null;
            if (callGate != null) {
                synchronized (callGate) {
                    if (callGate.inUse) {
                        ticket = null;
                    } else {
                        callGate.inUse = true;
                        long next = callGate.callId + 1;
                        callGate.callId = next;
                        ticket = Long.valueOf(next);
                    }
                }
            }
            if (featureQuery.gate != null && ticket == null) {
                sendError(bridgeMessage.callId, ErrorCode.BUSY, "Something is already open; finish that first.");
                return;
            }
            this.clock.getClass();
            long startMs = SystemClock.elapsedRealtime();
            // Ungated calls get ticket 0. The call is stored in activeCalls before any work is
            // scheduled, so disposeAll can reach it.
            PendingCall pendingCall = new PendingCall(bridgeMessage.callId, generation, ticket != null ? ticket.longValue() : 0L, this.session, callGate, new SubscriptionRemover(this, startMs));
            this.activeCalls.put(bridgeMessage.callId, pendingCall);
            // A timeout is posted after the method's timeoutMs. Its handle goes to the FileTask
            // together with the route, the request and the pending call.
            GuardedTask timeout = this.dispatcher.postDelayed(featureQuery.timeoutMs, new ShellTask(pendingCall, bridgeMessage, 4));
            // The request carries the method name and the arguments wrapped as JsonArgs.
            ResultLauncher launcher = new ResultLauncher();
            launcher.request = bridgeMessage.method;
            launcher.owner = new JsonArgs(bridgeMessage.payload);
            FileTask fileTask = new FileTask(route, launcher, pendingCall, this, timeout);
            // SYNC and MAIN run on the main thread, and WORKER goes to dispatcher.dispatch with
            // the pending call. Any other ordinal throws NoWhenBranchMatchedException.
            int ordinal = featureQuery.executionMode.ordinal();
            if (ordinal != 0 && ordinal != 1) {
                if (ordinal != 2) {
                    throw new NoWhenBranchMatchedException();
                }
                this.dispatcher.dispatch(pendingCall, fileTask);
            } else {
                this.dispatcher.postToMain(fileTask);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Sends a call's outcome only while active. A DataResult becomes an ok reply with v 1, the id,
     * ok true, the data as d and elapsedMs as ms. An ErrorResult goes through
     * ErrorJson.buildError, and any other BridgeResult type throws NoWhenBranchMatchedException.
     */
    public final void sendResult(String id, BridgeResult result, long elapsedMs) {
        try {
            if (!this.active) {
                return;
            }
            if (result instanceof DataResult) {
                PermissionResultHandler outbound = this.outbound;
                JSONObject data = ((DataResult) result).data;
                Intrinsics.checkNotNullParameter(id, "id");
                Intrinsics.checkNotNullParameter(data, "data");
                String json = new JSONObject().put("v", 1).put("id", id).put("ok", true).put("d", data).put("ms", elapsedMs).toString();
                Intrinsics.checkNotNullExpressionValue(json, "toString(...)");
                outbound.invoke(json);
                return;
            }
            if (result instanceof ErrorResult) {
                PermissionResultHandler outbound = this.outbound;
                ErrorResult errorResult = (ErrorResult) result;
                outbound.invoke(ErrorJson.buildError(id, errorResult.code, errorResult.message, errorResult.detail));
                return;
            }
            throw new NoWhenBranchMatchedException();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Abandons every in-flight call, then empties activeCalls. The loop runs over a snapshot of
     * the values, so it is unaffected if activeCalls changes during abandon.
     */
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
            if (!this.active || !sessionRegistry.backHandlerActive) {
                return false;
            }
            // Each request gets a fresh numeric token; the third request is token 3. The token is
            // sent in the event and keys the callback in pending.
            int next = sessionRegistry.backRequestCounter + 1;
            sessionRegistry.backRequestCounter = next;
            String token = String.valueOf(next);
            Ref.ObjectRef holder = new Ref.ObjectRef();
            // The callback exists before the timeout, so the timeout can capture it. The holder is
            // filled afterwards so the callback can cancel that timeout, and the shared guard lets
            // only the first of answer and timeout reach onDone.
            CancelableCallback callback = new CancelableCallback(new Ref.BooleanRef(), holder, sessionRegistry, token, onDone, 0);
            sessionRegistry.pending.put(token, callback);
            // After 1000 ms, DeferredTask kind 0 answers false.
            holder.element = this.dispatcher.postDelayed(1000L, new DeferredTask(0, callback));
            JSONObject detail = new JSONObject().put("token", token);
            // Sends a navigation.back event carrying the token and the current generation.
            this.outbound.invoke(new JSONObject().put("v", 1).put("ev", "navigation.back").put("d", detail).put("g", this.session.sessionCounter).toString());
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
