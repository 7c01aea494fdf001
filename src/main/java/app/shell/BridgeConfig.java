/*
 * Holds either the bridge section of the app config or the location source, depending on the
 * constructor. The four-argument constructor fills the config fields and leaves dispatcher and
 * location manager null. The activity constructor does the opposite. The location helpers accept a
 * null manager and swallow errors per provider, returning an empty list or null.
 */
package app.shell;

import ai.selterex.shell.MainActivity;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import app.bridge.Dispatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The app-to-web bridge: its configuration ({@code bridge} section of the app config), and the
 * location source its location methods and stream read.
 */
public final class BridgeConfig {
    public final String namespace;
    public final Set enabledNamespaces;
    public final Set allowedOrigins;
    public final String sdkVersion;
    public final Dispatcher dispatcher;
    public final LocationManager locationManager;

    public BridgeConfig(String namespace, Set namespaces, Set allowedOriginRules, String sdkVersion) {
        this.namespace = namespace;
        this.enabledNamespaces = namespaces;
        this.allowedOrigins = allowedOriginRules;
        this.sdkVersion = sdkVersion;
        this.dispatcher = null;
        this.locationManager = null;
    }

    public BridgeConfig(MainActivity activity, Dispatcher dispatcher) {
        this.namespace = null;
        this.enabledNamespaces = null;
        this.allowedOrigins = null;
        this.sdkVersion = null;
        this.dispatcher = dispatcher;
        this.locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The enabled providers worth asking for a fix: "gps" and "network". */
    public final List enabledProviders() {
        ArrayList providers = new ArrayList(2);
        LocationManager manager = this.locationManager;
        if (manager == null) {
            return providers;
        }
        // Providers are checked in this order; a runtime error from one provider only skips that
        // provider.
        String[] names = {"gps", "network"};
        for (String name : names) {
            try {
                if (manager.isProviderEnabled(name)) {
                    providers.add(name);
                }
            } catch (RuntimeException e) {
            }
        }
        return providers;
    }

    /** The freshest cached fix of the enabled providers; null when none, or older than maxAgeMs (0 = any age). */
    public final Location lastKnownLocation(boolean precise, long maxAgeMs) {
        LocationManager manager = this.locationManager;
        if (manager == null) {
            return null;
        }
        Location best = null;
        List providers = enabledProviders();
        for (int i = 0; i < providers.size(); i++) {
            String provider = (String) providers.get(i);
            // Without precise, gps is skipped only when another provider is also enabled. For
            // example, [gps, network] with precise false reads only network, while [gps] alone is
            // still read.
            if (!precise && provider.equals("gps") && providers.size() > 1) {
                continue;
            }
            Location location;
            try {
                location = manager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                location = null;
            }
            // The fix with the newest timestamp wins. A SecurityException, such as from a missing
            // permission, counts as no fix for that provider.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        // Age is wall-clock time minus the fix time. With maxAgeMs 60000, a fix 90000 ms old gives
        // null. A maxAgeMs of 0 or below accepts any age.
        if (best != null && maxAgeMs > 0 && System.currentTimeMillis() - best.getTime() > maxAgeMs) {
            return null;
        }
        return best;
    }
}
