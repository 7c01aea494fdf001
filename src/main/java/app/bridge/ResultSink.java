package app.bridge;

/**
 * A handler that writes its "*Sync" snapshots into the registry's staged map.
 */
public interface ResultSink {
    void deliver(CallRegistry registry);
}
