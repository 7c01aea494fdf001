/*
 * Holds the shell's runtime settings as final fields set once in the constructor. The constructor
 * also turns the raw origin list into an OriginAllowList. Each entry goes through
 * WebShellUtils.normalizeOrigin, entries it maps to null are dropped, and the rest are collected
 * into a set. As a result, two spellings that normalize to the same origin leave a single entry.
 */
package app.shell;

import app.shell.web.WebShellUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Runtime configuration of the shell.
 */
public final class ShellConfig {

    public final String url;
    public final ContentSource source;
    public final OriginAllowList allowedOrigins;
    public final String name;
    public final WindowStyle theme;
    public final OrientationMode orientation;
    public final boolean pullToRefresh;
    public final ExternalOpenMode openMode;
    public final FeatureFlags features;
    public final BridgeConfig bridge;
    public final ResultLauncher buildInfo;

    public ShellConfig(
            ContentSource source, String url, List<String> allowedOrigins, String name,
            WindowStyle theme, OrientationMode orientation, boolean pullToRefresh,
            ExternalOpenMode openMode, FeatureFlags features, BridgeConfig bridge,
            ResultLauncher buildInfo) {
        this.url = url;
        this.source = source;
        this.name = name;
        this.theme = theme;
        this.orientation = orientation;
        this.pullToRefresh = pullToRefresh;
        this.openMode = openMode;
        this.features = features;
        this.bridge = bridge;
        this.buildInfo = buildInfo;
        OriginAllowList originPolicy = new OriginAllowList();
        ArrayList origins = new ArrayList();
        Iterator it = allowedOrigins.iterator();
        while (it.hasNext()) {
            String origin = WebShellUtils.normalizeOrigin((String) it.next());
            if (origin != null) {
                origins.add(origin);
            }
        }
        // An empty list, or one whose entries are all rejected, gives an empty set.
        originPolicy.origins = CollectionsKt.toSet(origins);
        this.allowedOrigins = originPolicy;
    }
}
