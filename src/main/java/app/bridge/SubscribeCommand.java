/*
 * Handles a page's subscribe request. It drops requests from an inactive bridge or a stale
 * session, then validates the stream name. It checks that the stream's feature is offered on the
 * current transport and was switched on in the config. It then either opens the source with a
 * fresh EventStream or adds a holder to an already open one. Each subscriber gets its own random
 * hex sub id mapped to the stream name, and a replayable stream resends its last event to the
 * newcomer.
 */
package app.bridge;

import app.shell.ShellCallback;
import app.shell.web.WebShellUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.json.JSONObject;

/**
 * bridge.subscribe on the main thread: opens the stream (or joins the open one) and answers {sub}.
 */
public final class SubscribeCommand implements Function0 {
    public final WebBridge bridge;
    public final BridgeMessage message;
    /**
     * Session counter captured when the request was created; compared when it runs so that
     * requests from an earlier session are discarded.
     */
    public final int generation;

    public SubscribeCommand(WebBridge bridge, BridgeMessage message, int generation) {
        this.bridge = bridge;
        this.message = message;
        this.generation = generation;
    }

    @Override
    public final Object invoke() {
        try {
            WebBridge bridge = this.bridge;
            BridgeMessage msg = this.message;
            // An inactive bridge or a changed session returns without sending any reply.
            if (!bridge.active || this.generation != bridge.session.sessionCounter) {
                return Unit.INSTANCE;
            }
            JsonArgs args = new JsonArgs(msg.payload);
            String name;
            try {
                name = args.requireString("stream");
            } catch (BridgeException e) {
                bridge.sendError(msg.callId, ErrorCode.INVALID_ARG, e.getMessage());
                return Unit.INSTANCE;
            }
            StreamSource source = (StreamSource) bridge.streams.get(name);
            if (source == null) {
                bridge.sendError(msg.callId, ErrorCode.UNSUPPORTED_METHOD, "This app shell does not offer the " + name + " stream.");
                return Unit.INSTANCE;
            }
            String feature = source.getFeature();
            PermissionGate permissionGate = bridge.permissionGate;
            // On the legacy transport (no web-message listener), features in gatedFeatures are
            // refused with detail transport=legacy, even when the config switched them on.
            if (!permissionGate.channelState.webMessageSupported && WebBridge.gatedFeatures.contains(feature)) {
                JSONObject detail = new JSONObject().put("transport", "legacy");
                bridge.outbound.invoke(ErrorJson.buildError(msg.callId, ErrorCode.UNSUPPORTED_METHOD, "This app shell does not offer the " + name + " stream.", detail));
                return Unit.INSTANCE;
            }
            // A feature missing from the requested set yields FEATURE_DISABLED with a remedy in
            // the detail.
            if (!permissionGate.requested.contains(feature)) {
                JSONObject detail = new JSONObject().put("feature", feature).put("remedy", "The app's owner can switch this on in the Builder and export the app again.");
                bridge.outbound.invoke(ErrorJson.buildError(msg.callId, ErrorCode.FEATURE_DISABLED, "That was not switched on when this app was built.", detail));
                return Unit.INSTANCE;
            }
            SubscriptionManager subscriptions = bridge.subscriptions;
            StreamEntry entry = (StreamEntry) subscriptions.entries.get(name);
            // Only the first subscriber to a name opens the source; later subscribers share its
            // entry and EventStream.
            if (entry == null) {
                ThrottlePolicy policy;
                // Policy by stream name: insets and keyboard use a trailing debounce of 100 ms,
                // location uses CALLER_THROTTLED with 0, and notification uses NONE. Every other
                // name drops unchanged values with 250 ms.
                switch (name) {
                    case "insets":
                    case "keyboard":
                        policy = new ThrottlePolicy(ThrottleMode.TRAILING_DEBOUNCE, 100L);
                        break;
                    case "location":
                        policy = new ThrottlePolicy(ThrottleMode.CALLER_THROTTLED, 0L);
                        break;
                    case "notification":
                        policy = new ThrottlePolicy(ThrottleMode.NONE, 0L);
                        break;
                    default:
                        policy = new ThrottlePolicy(ThrottleMode.DROP_UNCHANGED, 250L);
                        break;
                }
                EventStream stream = new EventStream(name, policy, bridge.dispatcher, bridge.outbound, new ConstantSupplier(this.generation), bridge.clock);
                Function0 closer;
                // If open throws, no entry is stored, so a later subscribe to the same name tries
                // to open the source again.
                try {
                    closer = source.open(args, new ShellCallback(4, stream));
                } catch (BridgeException e) {
                    bridge.sendError(msg.callId, ErrorCode.INVALID_ARG, e.getMessage());
                    return Unit.INSTANCE;
                }
                entry = new StreamEntry(source, closer, stream);
                subscriptions.entries.put(name, entry);
            } else {
                // An existing entry gains one more holder. The source is not reopened, and this
                // request's args are ignored.
                entry.refCount++;
            }
            String subId = WebShellUtils.generateHexId();
            subscriptions.streams.put(subId, new StreamRef(name, new StringDispatchTask(subscriptions, subId, 0)));
            bridge.sendResult(msg.callId, new DataResult(new JSONObject().put("sub", subId)), 0L);
            // The subscriber joins after the answer, so the page knows the id before the first event.
            EventStream stream = entry.stream;
            stream.subscriptions.add(subId);
            // Replay parses a fresh copy of lastJson and sends it only to the new sub id, never to
            // earlier subscribers.
            if (source.isReplayable() && stream.lastJson != null) {
                stream.send(subId, new JSONObject(stream.lastJson));
            }
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
