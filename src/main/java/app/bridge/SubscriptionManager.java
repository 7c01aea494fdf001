/*
 * Tracks subscriptions in two maps: streams maps subscription id to StreamRef, and entries maps
 * stream name to StreamEntry. unsubscribe follows the first map into the second and tears a stream
 * down when its last subscriber leaves; clearAll tears down every stream at once. Teardown cancels
 * the flush timer, empties subscriptions and queue, resets cached state, then runs the close
 * action.
 */
package app.bridge;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class SubscriptionManager {
    public final LinkedHashMap streams = new LinkedHashMap();
    public final HashMap entries = new HashMap();
    public final ElapsedClock clock;
    public final Dispatcher dispatcher;
    public String lastStream;

    public SubscriptionManager(Dispatcher dispatcher) {
        ElapsedClock clock = ErrorJson.DEFAULT_CLOCK;
        this.dispatcher = dispatcher;
        this.clock = clock;
    }

    public final void clearAll() {
        this.lastStream = null;
        this.streams.clear();

        Collection values = entries.values();
        Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");
        // Copying the values before clearing lets close actions touch entries without disturbing
        // this loop.
        List<StreamEntry> items = CollectionsKt.toList(values);
        this.entries.clear();
        for (StreamEntry entry : items) {
            Intrinsics.checkNotNullExpressionValue(entry, "next(...)");
            EventStream stream = entry.stream;
            GuardedTask timer = stream.flushTimer;
            if (timer != null) {
                stream.dispatcher.cancel(timer);
            }
            stream.flushTimer = null;
            stream.subscriptions.clear();
            stream.queue.clear();
            stream.pendingData = null;
            stream.lastJson = null;
            stream.droppedCount = 0;
            stream.heldWhilePaused = false;
            // A RuntimeException from one close action is ignored, so the remaining entries still
            // close.
            try {
                entry.onClose.invoke();
            } catch (RuntimeException e) {
            }
        }
    }

    public final void unsubscribe(String subId) {
        StreamRef ref = (StreamRef) streams.remove(subId);
        // An unknown or already removed id is a no-op.
        if (ref == null) return;
        StreamEntry entry = (StreamEntry) entries.get(ref.name);
        if (entry == null) return;
        EventStream stream = entry.stream;
        stream.subscriptions.remove(subId);
        // Example: two subscriptions to one stream give refCount 2. The first unsubscribe leaves 1
        // and the stream keeps running; the second reaches 0 and closes it.
        if (--entry.refCount <= 0) {
            // The entry leaves the map before onClose runs, so a lookup of this name from inside
            // the close action finds nothing.
            entries.remove(ref.name);
            GuardedTask timer = stream.flushTimer;
            if (timer != null) {
                stream.dispatcher.cancel(timer);
            }
            stream.flushTimer = null;
            stream.subscriptions.clear();
            stream.queue.clear();
            stream.pendingData = null;
            stream.lastJson = null;
            stream.droppedCount = 0;
            stream.heldWhilePaused = false;
            try {
                entry.onClose.invoke();
            } catch (RuntimeException e) {
            }
        }
    }
}
