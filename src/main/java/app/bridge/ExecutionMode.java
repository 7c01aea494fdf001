/*
 * Where a bridge method runs: WebBridge posts SYNC and MAIN to the main thread and hands WORKER to
 * the dispatcher.
 */
package app.bridge;

public enum ExecutionMode {
    SYNC,
    MAIN,
    WORKER
}
