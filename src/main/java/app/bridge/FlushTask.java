/*
 * Delayed flush for an EventStream, posted by throttledEmit; both kinds do the same thing.
 */
package app.bridge;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import org.json.JSONObject;

public final class FlushTask implements Function0 {
    public final int kind;
    public final EventStream stream;

    public FlushTask(EventStream stream, int kind) {
        this.kind = kind;
        this.stream = stream;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                EventStream stream = this.stream;
                // Clearing flushTimer before publishing lets a throttledEmit made during or after
                // this run arm a new timer, even if publish throws.
                stream.flushTimer = null;
                // pendingData is left in place, so a later flush with nothing new republishes the
                // same object.
                JSONObject pending = stream.pendingData;
                if (pending != null) {
                    stream.publish(pending);
                }
                break;
            }
            default: {
                EventStream stream = this.stream;
                stream.flushTimer = null;
                JSONObject pending = stream.pendingData;
                if (pending != null) {
                    stream.publish(pending);
                }
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
