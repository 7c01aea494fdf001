package app.bridge3;

import android.location.Location;

import androidx.core.util.Consumer;

import app.bridge.ShellWindowController;
import app.shell.ShellCallback;

public final class LocationErrorListener implements Consumer<Location> {

    public final ShellCallback consumer;
    public final ShellWindowController locator;
    public final String tag;

    public LocationErrorListener(ShellCallback shellCallback, ShellWindowController shellWindowController, String tag) {
        this.consumer = shellCallback;
        this.locator = shellWindowController;
        this.tag = tag;
    }

    @Override
    public final void accept(Location location) {
        this.consumer.invoke(this.locator.requestLocation(location, this.tag));
    }
}
