package app.bridge;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class StringDispatchTask implements Function0 {
    public final int kind;
    public final SubscriptionManager sink;
    public final String text;

    public StringDispatchTask(SubscriptionManager subscription, String subId, int kind) {
        this.kind = kind;
        this.sink = subscription;
        this.text = subId;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                this.sink.unsubscribe(this.text);
                break;
            default:
                this.sink.unsubscribe(this.text);
                break;
        }
        return Unit.INSTANCE;
    }
}
