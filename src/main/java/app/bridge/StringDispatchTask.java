package app.bridge;

import h0.Unit;
import o0.Function0;

public final class StringDispatchTask implements Function0 {
    public final int kind;
    public final SubscriptionManager sink;
    public final String text;

    public StringDispatchTask(SubscriptionManager subscription, String subId, int i) {
        this.kind = i;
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
        return Unit.c;
    }
}
