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
    public final WindowStyle splashInfo;
    public final OrientationMode orientation;
    public final boolean pullToRefresh;
    public final ExternalOpenMode openMode;
    public final FeatureFlags permissions;
    public final BridgeConfig callbacks;
    public final ResultLauncher launcher;

    public ShellConfig(
            ContentSource source, String url, List<String> allowedOrigins, String name,
            WindowStyle splashInfo, OrientationMode orientation, boolean pullToRefresh,
            ExternalOpenMode openMode, FeatureFlags permissions, BridgeConfig bridge,
            ResultLauncher buildInfo) {
        this.url = url;
        this.source = source;
        this.name = name;
        this.splashInfo = splashInfo;
        this.orientation = orientation;
        this.pullToRefresh = pullToRefresh;
        this.openMode = openMode;
        this.permissions = permissions;
        this.callbacks = bridge;
        this.launcher = buildInfo;
        OriginAllowList originPolicy = new OriginAllowList();
        ArrayList origins = new ArrayList();
        Iterator it = allowedOrigins.iterator();
        while (it.hasNext()) {
            String origin = WebShellUtils.normalizeOrigin((String) it.next());
            if (origin != null) {
                origins.add(origin);
            }
        }
        originPolicy.origins = CollectionsKt.toSet(origins);
        this.allowedOrigins = originPolicy;
    }
}
