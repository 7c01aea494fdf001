package app.bridge;

import app.shell.MainActivityAction;
import o0.Function0;
import o0.Function1;
import p0.Intrinsics;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;

public final class SessionRegistry {
    public final Clock clock;
    public final Function0 closeAction;
    public final Dispatcher dispatcher;
    public volatile boolean closing;
    public long idleSince;
    public int counter;
    public final LinkedHashMap pending;

    public SessionRegistry(Dispatcher dispatcher, MainActivityAction closeAction) {
        Clock clock = ErrorJson.CLOCK;
        this.dispatcher = dispatcher;
        this.clock = clock;
        this.closeAction = closeAction;
        this.pending = new LinkedHashMap();
    }

    public final void reset() {
        boolean z = this.closing;
        this.closing = false;
        this.idleSince = 0L;
        Collection values = this.pending.values();
        Intrinsics.d(values, "<get-values>(...)");
        Iterator it = i0.d_2.K(values).iterator();
        while (it.hasNext()) {
            ((Function1) it.next()).invoke(Boolean.FALSE);
        }
        this.pending.clear();
        if (z) {
            this.closeAction.invoke();
        }
    }
}
