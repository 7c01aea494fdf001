/*
 * Serves one of four configuration streams, chosen by kind: 0 is colorScheme (feature theme), 1 is
 * insets (screen), 2 is keyboard (keyboard), and any other value is orientation (screen). Each
 * open sends the current value from the DeviceInfoProvider at once and returns a DeferredTask
 * whose code differs per kind.
 */
package app.bridge;

import app.bridge3.DeviceInfoProvider;
import app.shell.ShellCallback;
import kotlin.jvm.functions.Function0;

public final class ConfigModule implements StreamSource {
    public final int kind;
    public final DeviceInfoProvider source;
    public ShellCallback callback;

    public ConfigModule(DeviceInfoProvider source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public String getFeature() {
        // Kind 1 and every unlisted kind share the screen feature even though their stream names
        // differ, insets versus orientation.
        switch (this.kind) {
            case 0:
                return "theme";
            case 1:
                return "screen";
            case 2:
                return "keyboard";
            default:
                return "screen";
        }
    }

    @Override
    public boolean isReplayable() {
        // All branches return true, so every kind is replayable.
        switch (this.kind) {
            case 0:
                return true;
            case 1:
                return true;
            case 2:
                return true;
            default:
                return true;
        }
    }

    @Override
    public Function0 open(JsonArgs args, ShellCallback callback) {
        // Each branch stores the callback, emits the current value, then returns the DeferredTask.
        // Example: kind 3 stores the callback, sends source.orientation() and returns
        // DeferredTask(13, this).
        switch (this.kind) {
            case 0:
                this.callback = callback;
                callback.invoke(source.colorScheme());
                return new DeferredTask(6, this);
            case 1:
                this.callback = callback;
                callback.invoke(source.insets);
                return new DeferredTask(7, this);
            case 2:
                this.callback = callback;
                callback.invoke(source.keyboard);
                return new DeferredTask(8, this);
            default:
                this.callback = callback;
                callback.invoke(source.orientation());
                return new DeferredTask(13, this);
        }
    }

    @Override
    public String getStreamName() {
        switch (this.kind) {
            case 0:
                return "colorScheme";
            case 1:
                return "insets";
            case 2:
                return "keyboard";
            default:
                return "orientation";
        }
    }
}
