/*
 * Shared slot for the WebBridge engine, volatile for reads across threads, plus the page binding.
 */
package app.bridge;

public final class EngineHolder {
    public volatile WebBridge engine;
    public PageBinding binding;
}
