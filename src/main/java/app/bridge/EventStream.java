/*
 * Fans events for one named stream out to its subscription ids. publish caches the JSON text and
 * emit time, then calls send for each subscription; send wraps the data in an envelope and hands
 * the string to the sender function. throttledEmit limits publishes to one per policy interval
 * through a FlushTask timer kept in flushTimer, and flushQueue drains queued items through
 * publish. SubscriptionManager resets the queue, timer and cached fields when the stream closes.
 */
package app.bridge;

import android.os.SystemClock;
import app.shell.PermissionResultHandler;
import java.util.LinkedHashSet;
import java.util.List;
import kotlin.collections.ArrayDeque;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class EventStream {
    public final String stream;
    public final ThrottlePolicy policy;
    public final Dispatcher dispatcher;
    public final Function1 sender;
    public final ConstantSupplier generation;
    public final ElapsedClock clock;
    /**
     * Subscription ids in insertion order, which is also the delivery order in publish.
     */
    public final LinkedHashSet subscriptions;
    public boolean paused;
    public final ArrayDeque queue;
    public long lastEmitMs;
    public int droppedCount;
    public boolean heldWhilePaused;
    public String lastJson;
    public GuardedTask flushTimer;
    public JSONObject pendingData;

    public EventStream(String stream, ThrottlePolicy policy, Dispatcher dispatcher, PermissionResultHandler send, ConstantSupplier generation, ElapsedClock clock) {
        Intrinsics.checkNotNullParameter(stream, "stream");
        Intrinsics.checkNotNullParameter(policy, "policy");
        Intrinsics.checkNotNullParameter(dispatcher, "dispatcher");
        Intrinsics.checkNotNullParameter(send, "send");
        Intrinsics.checkNotNullParameter(clock, "clock");
        this.stream = stream;
        this.policy = policy;
        this.dispatcher = dispatcher;
        this.sender = send;
        this.generation = generation;
        this.clock = clock;
        this.subscriptions = new LinkedHashSet();
        this.queue = new ArrayDeque();
    }

    public final void publish(JSONObject data) {
        String json = data.toString();
        Intrinsics.checkNotNullExpressionValue(json, "toString(...)");
        this.lastJson = json;
        this.clock.getClass();
        this.lastEmitMs = SystemClock.elapsedRealtime();
        // Iterating a copy lets a send that adds or removes a subscription proceed without a
        // ConcurrentModificationException.
        List<String> subIds = CollectionsKt.toList(this.subscriptions);
        for (String subId : subIds) {
            send(subId, data);
        }
    }

    public final void flushQueue() {
        try {
            while (true) {
                ArrayDeque queue = this.queue;
                if (queue.isEmpty()) break;
                JSONObject item = (JSONObject) queue.removeFirst();
                // The drop count is attached to the first drained item only and is then reset.
                // Example: droppedCount 3 and queue [a, b] publish a with "dropped":3 and b
                // without it.
                if (this.droppedCount > 0) {
                    item.put("dropped", this.droppedCount);
                    this.droppedCount = 0;
                }
                publish(item);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void send(String subId, JSONObject data) {
        try {
            Integer generation = this.generation.value;
            String stream = this.stream;
            Intrinsics.checkNotNullParameter(stream, "stream");
            Intrinsics.checkNotNullParameter(data, "data");
            // Envelope shape is {"v":1,"ev":stream,"d":data,"sub":id,"g":generation}. sub is
            // omitted for a null id, and g is read at send time, so each event carries the
            // generation current when it goes out.
            JSONObject event = new JSONObject().put("v", 1).put("ev", stream).put("d", data);
            if (subId != null) {
                event.put("sub", subId);
            }
            event.put("g", generation.intValue());
            String json = event.toString();
            Intrinsics.checkNotNullExpressionValue(json, "toString(...)");
            this.sender.invoke(json);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /** Publishes now if the policy interval has passed, else schedules a single delayed publish. */
    public final void throttledEmit(JSONObject data) {
        this.clock.getClass();
        // lastEmitMs starts at 0, so the first call measures time since boot and normally
        // publishes at once.
        long sinceLast = SystemClock.elapsedRealtime() - this.lastEmitMs;
        long delayMillis = this.policy.delayMillis;
        if (sinceLast >= delayMillis) {
            publish(data);
        } else if (this.flushTimer == null) {
            this.flushTimer = this.dispatcher.postDelayed(delayMillis - sinceLast, new FlushTask(this, 1));
        }
    }

    /**
     * Rethrows any Throwable, checked ones such as JSONException included, without declaring it.
     * The call never returns; callers put throw in front of it only so the method body
     * type-checks.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
