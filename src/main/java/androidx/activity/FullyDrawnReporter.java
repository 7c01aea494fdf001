/*
 * Holds a lock object, an empty list for report callbacks and a reported flag that starts false.
 */
package androidx.activity;

import java.util.ArrayList;
import java.util.concurrent.Executor;

public final class FullyDrawnReporter {
    public final ArrayList onReportCallbacks;
    public boolean reportedFullyDrawn;
    public final Object lock;

    public FullyDrawnReporter(Executor executor, ComponentActivityAction callback) {
        this.lock = new Object();
        this.onReportCallbacks = new ArrayList();
    }
}
