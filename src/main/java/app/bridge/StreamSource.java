package app.bridge;

import app.shell.ShellCallback;
import kotlin.jvm.functions.Function0;

/**
 * A source of events for one stream; open starts it and returns the closer.
 */
public interface StreamSource {
    String getStreamName();

    String getFeature();

    boolean isReplayable();

    Function0 open(JsonArgs args, ShellCallback emit) throws BridgeException;
}
