/*
 * Consumer of a Location that passes the fix and this listener's provider name to the selector's
 * offerFix, then hands whatever that returns to the onFix callback.
 */
package app.bridge3;

import android.location.Location;

import androidx.core.util.Consumer;

import app.bridge.ShellWindowController;
import app.shell.ShellCallback;

public final class LocationErrorListener implements Consumer<Location> {

    public final ShellCallback onFix;
    public final ShellWindowController selector;
    public final String provider;

    public LocationErrorListener(ShellCallback onFix, ShellWindowController selector, String provider) {
        this.onFix = onFix;
        this.selector = selector;
        this.provider = provider;
    }

    @Override
    public final void accept(Location location) {
        this.onFix.invoke(this.selector.offerFix(location, this.provider));
    }
}
