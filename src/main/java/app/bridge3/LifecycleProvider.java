/*
 * Tracks the current and previous lifecycle state names and reports them as JSON. setState records
 * a transition only when the name changes, moving the old current value into previousState, so
 * repeated calls with the same name keep the last real transition. The two getters differ only in
 * how a missing previous value is shown.
 */
package app.bridge3;

import org.json.JSONException;
import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;

public final class LifecycleProvider {

    /**
     * Null until the first setState; while it is null, JSONObject.put drops the state key from
     * both reports.
     */
    public volatile String state;

    public volatile String previousState;

    public final JSONObject getLifecycleState() {
        try {
            String previous = this.previousState;
            // Falls back to the current state, so before any transition previous equals state.
            JSONObject result = new JSONObject().put("state", this.state).put("previous", (previous == null ? this.state : previous));
            Intrinsics.checkNotNullExpressionValue(result, "put(...)");
            return result;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public final void setState(String newState) {
        // Throws NullPointerException if newState is null. Example: resumed then paused leaves
        // state paused and previous resumed; a second paused changes nothing.
        if (newState.equals(this.state)) {
            return;
        }
        this.previousState = this.state;
        this.state = newState;
    }

    public final JSONObject getState() {
        try {
            String previous = this.previousState;
            // Reports JSON null when there has been no transition yet.
            JSONObject result = new JSONObject().put("state", this.state).put("previous", previous == null ? JSONObject.NULL : previous);
            Intrinsics.checkNotNull(result);
            return result;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
