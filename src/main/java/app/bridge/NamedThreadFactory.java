/*
 * Creates threads for an executor in one of two styles chosen by kind. Kind 0, used by Dispatcher,
 * names threads with an oa2w- prefix and numbers them from 1 through incrementAndGet. It marks
 * them daemon, so they do not keep the JVM alive, and sets priority 4, one below normal. Other
 * kinds number from 0 through getAndIncrement with the arch_disk_io_ prefix and keep default
 * settings.
 */
package app.bridge;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Kind 0 makes low-priority daemon worker threads; other kinds make disk-io threads.
 */
public final class NamedThreadFactory implements ThreadFactory {
    public final int kind;
    public final AtomicInteger threadCounter;

    public NamedThreadFactory(int kind) {
        this.kind = kind;
        switch (kind) {
            case 1:
                this.threadCounter = new AtomicInteger(0);
                break;
            default:
                this.threadCounter = new AtomicInteger(0);
                break;
        }
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        switch (this.kind) {
            case 0:
                Thread thread = new Thread(runnable, "oa2w-" + this.threadCounter.incrementAndGet());
                thread.setDaemon(true);
                thread.setPriority(4);
                return thread;
            default:
                Thread thread2 = new Thread(runnable);
                thread2.setName("arch_disk_io_" + this.threadCounter.getAndIncrement());
                return thread2;
        }
    }
}
