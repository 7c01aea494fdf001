/*
 * Pairs an EventStream with its close action and a subscriber count starting at 1;
 * SubscriptionManager closes the stream at zero.
 */
package app.bridge;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class StreamEntry {
    public final EventStream stream;
    public int refCount;
    public final Function0 onClose;

    public StreamEntry(StreamSource source, Function0 close, EventStream stream) {
        Intrinsics.checkNotNullParameter(close, "close");
        this.refCount = 1;
        this.onClose = close;
        this.stream = stream;
    }
}
