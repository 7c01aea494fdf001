/*
 * Non-replayable stream source for notification events. open only stores the emitter and returns a
 * DeferredTask over this channel.
 */
package app.bridge;

import kotlin.jvm.functions.Function0;
import app.shell.ShellCallback;

/**
 * Stream source for notification events.
 */
public final class NotificationsChannel implements StreamSource {
    /**
     * Only the latest emitter is kept; a second open overwrites the first.
     */
    public ShellCallback listener;

    @Override
    public final String getFeature() {
        return "notifications";
    }

    @Override
    public final String getStreamName() {
        return "notification";
    }

    @Override
    public final boolean isReplayable() {
        return false;
    }

    @Override
    public final Function0 open(JsonArgs args, ShellCallback emit) {
        this.listener = emit;
        return new DeferredTask(12, this);
    }
}
