/*
 * A single-argument callback whose behaviour depends on kind, each kind paired with its own target
 * type. The kinds answer back requests for MainActivity, post reply strings through a
 * JavaScriptReplyProxy, pass messages to WebBridge.handleMessage, forward JSON to a
 * NotificationsChannel listener, feed an EventStream under its throttle policy, and hand an
 * AllowDecision's value to a CancelableCallback. Every branch returns Unit.
 */
package app.shell;

import androidx.webkit.JavaScriptReplyProxy;
import androidx.webkit.internal.WebViewFeatureInternal;
import ai.selterex.shell.MainActivity;

import app.bridge.CancelableCallback;
import app.bridge.Dispatcher;
import app.bridge.EventStream;
import app.bridge.FlushTask;
import app.bridge.GuardedTask;
import app.bridge.NotificationsChannel;
import app.bridge.ThrottleMode;
import app.bridge.ThrottlePolicy;
import app.bridge.WebBridge;
import app.bridge3.AllowDecision;
import app.bridge3.Decision;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.collections.ArrayDeque;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class ShellCallback implements Function1 {
    public final int kind;
    public final Object target;

    public ShellCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object input) {
        Object value = this.target;
        switch (this.kind) {
            case 0: {
                MainActivity activity = (MainActivity) value;
                // This is the page's answer to a back request. False means the page did not handle
                // back, so the activity's own back handling runs; true consumes the press.
                if (!((Boolean) input).booleanValue()) {
                    activity.handleBack();
                }
                return Unit.INSTANCE;
            }
            case 1: {
                JavaScriptReplyProxy replyProxy = (JavaScriptReplyProxy) value;
                String message = (String) input;
                try {
                    // A post is attempted only when the WebView supports the web message listener
                    // feature. The thrown unsupported exception, and any other RuntimeException,
                    // are ignored, so the reply is dropped without notice.
                    if (!WebViewFeatureInternal.WEB_MESSAGE_LISTENER.isSupportedByWebView()) {
                        throw WebViewFeatureInternal.getUnsupportedOperationException();
                    }
                    replyProxy.postMessage(message);
                } catch (RuntimeException ignored) {
                }
                return Unit.INSTANCE;
            }
            case 2: {
                WebBridge bridge = (WebBridge) value;
                String message = (String) input;
                // Forwards the message with fixed flags false and true, and null for the last two
                // arguments.
                bridge.handleMessage(message, false, true, null, null);
                return Unit.INSTANCE;
            }
            case 3: {
                NotificationsChannel channel = (NotificationsChannel) value;
                JSONObject data = (JSONObject) input;
                // The channel's listener may be null, in which case the data is dropped.
                ShellCallback listener = channel.listener;
                if (listener != null) {
                    listener.invoke(data);
                }
                return Unit.INSTANCE;
            }
            case 4: {
                EventStream stream = (EventStream) value;
                Dispatcher dispatcher = stream.dispatcher;
                ArrayDeque queue = stream.queue;
                JSONObject data = (JSONObject) input;
                ThrottlePolicy policy = stream.policy;
                // pendingData always takes the newest data, whatever the mode or pause state.
                stream.pendingData = data;
                // While paused, mode NONE queues the data. Every other mode only sets
                // heldWhilePaused, leaving the newest value in pendingData.
                if (stream.paused) {
                    if (policy.mode == ThrottleMode.NONE) {
                        // The queue holds at most 32 items. At 32 the oldest is removed and
                        // droppedCount rises, so a 33rd item evicts the first.
                        if (queue.size() >= 32) {
                            queue.removeFirst();
                            stream.droppedCount++;
                        }
                        queue.addLast(data);
                    } else {
                        stream.heldWhilePaused = true;
                    }
                } else {
                    int ordinal = policy.mode.ordinal();
                    if (ordinal == 0) {
                        if (queue.size() >= 32) {
                            queue.removeFirst();
                            stream.droppedCount++;
                        }
                        queue.addLast(data);
                        stream.flushQueue();
                    } else if (ordinal == 1) {
                        stream.throttledEmit(data);
                    } else if (ordinal == 2) {
                        // Each new value cancels the previous timer and starts a fresh delayMillis
                        // wait. FlushTask therefore runs only after input has stopped for
                        // delayMillis.
                        GuardedTask pendingFlush = stream.flushTimer;
                        if (pendingFlush != null) {
                            dispatcher.cancel(pendingFlush);
                        }
                        stream.flushTimer = null;
                        stream.flushTimer = dispatcher.postDelayed(policy.delayMillis, new FlushTask(stream, 0));
                    } else if (ordinal == 3) {
                        // Compares the JSON text with lastJson, so data whose text is identical to
                        // the last emitted JSON, key order included, is not emitted again.
                        if (!Intrinsics.areEqual(data.toString(), stream.lastJson)) {
                            stream.throttledEmit(data);
                        }
                    } else if (ordinal == 4) {
                        stream.publish(data);
                    } else {
                        // Reached only if the mode's ordinal falls outside 0 to 4.
                        throw new NoWhenBranchMatchedException();
                    }
                }
                return Unit.INSTANCE;
            }
            default: {
                CancelableCallback callback = (CancelableCallback) value;
                Decision decision = (Decision) input;
                // Only an AllowDecision reaches the callback, carrying its value. Other decisions
                // are ignored.
                if (decision instanceof AllowDecision) {
                    callback.invoke(((AllowDecision) decision).value);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
