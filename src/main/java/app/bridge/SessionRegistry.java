/*
 * Tracks the page's back-button handling: whether the page has taken over back, when it last
 * handled one, a counter for request tokens, and the pending one-shot callbacks keyed by token.
 * WebBridge.requestBack adds callbacks, and each callback removes its own token when it completes.
 * reset resolves every pending request as unhandled and, if the page was handling back, runs the
 * close action.
 */
package app.bridge;

import app.shell.MainActivityAction;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;

public final class SessionRegistry {
    public final ElapsedClock clock;
    public final Function0 closeAction;
    public final Dispatcher dispatcher;
    public volatile boolean backHandlerActive;
    public long lastBackHandledMs;
    public int backRequestCounter;
    public final LinkedHashMap pending;

    public SessionRegistry(Dispatcher dispatcher, MainActivityAction closeAction) {
        ElapsedClock clock = ErrorJson.DEFAULT_CLOCK;
        this.dispatcher = dispatcher;
        this.clock = clock;
        this.closeAction = closeAction;
        this.pending = new LinkedHashMap();
    }

    public final void reset() {
        boolean wasHandling = this.backHandlerActive;
        this.backHandlerActive = false;
        this.lastBackHandledMs = 0L;
        Collection values = this.pending.values();
        Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");
        // Iterates a copy of the values, because the callbacks stored by requestBack remove their
        // own token from pending while being invoked.
        Iterator it = CollectionsKt.toList(values).iterator();
        while (it.hasNext()) {
            ((Function1) it.next()).invoke(Boolean.FALSE);
        }
        this.pending.clear();
        // The flag is read before being cleared, so the close action runs only when back handling
        // was active.
        if (wasHandling) {
            this.closeAction.invoke();
        }
    }

    /**
     * Forgets the page's back handling on teardown, without calling back into the activity.
     */
    public final void release() {
        this.backHandlerActive = false;
        this.lastBackHandledMs = 0L;
        this.pending.clear();
    }
}
