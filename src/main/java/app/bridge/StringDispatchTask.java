/*
 * Deferred action that unsubscribes one subscription id from a SubscriptionManager. Both kinds
 * behave the same and return Unit. The id is captured at construction, so the task can be posted
 * and run later.
 */
package app.bridge;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class StringDispatchTask implements Function0 {
    public final int kind;
    public final SubscriptionManager subscriptions;
    public final String subId;

    public StringDispatchTask(SubscriptionManager subscriptions, String subId, int kind) {
        this.kind = kind;
        this.subscriptions = subscriptions;
        this.subId = subId;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                this.subscriptions.unsubscribe(this.subId);
                break;
            default:
                this.subscriptions.unsubscribe(this.subId);
                break;
        }
        return Unit.INSTANCE;
    }
}
