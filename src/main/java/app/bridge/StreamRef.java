/*
 * Records which stream name a subscription id belongs to, for SubscriptionManager lookups.
 */
package app.bridge;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class StreamRef {
    public final String name;
    public StreamRef(String stream, Function0 onClose) {
        Intrinsics.checkNotNullParameter(stream, "stream");
        this.name = stream;
    }
}
