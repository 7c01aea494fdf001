package app.shell;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Runtime configuration of the shell.
 */
public final class ShellConfig {

    public final String url;
    public final ContentSource source;
    public final g0.i_2 allowedOrigins;
    public final String name;
    public final WindowStyle splashInfo;
    public final OrientationMode fallback;
    public final boolean debug;
    public final ExternalOpenMode openMode;
    public final FeatureFlags permissions;
    public final BridgeConfig callbacks;
    public final ResultLauncher launcher;

    public ShellConfig(
            ContentSource source, String url, List<String> allowedOrigins, String name,
            WindowStyle splashInfo, OrientationMode fallback, boolean debug,
            ExternalOpenMode openMode, FeatureFlags permissions, BridgeConfig bridge,
            ResultLauncher notifications) {
        this.url = url;
        this.source = source;
        this.name = name;
        this.splashInfo = splashInfo;
        this.fallback = fallback;
        this.debug = debug;
        this.openMode = openMode;
        this.permissions = permissions;
        this.callbacks = bridge;
        this.launcher = notifications;
        g0.i_2 originPolicy = new g0.i_2();
        ArrayList origins = new ArrayList();
        Iterator it = allowedOrigins.iterator();
        while (it.hasNext()) {
            String str = x0.b_2.s((String) it.next());
            if (str != null) {
                origins.add(str);
            }
        }
        originPolicy.a = i0.d_2.L(origins);
        this.allowedOrigins = originPolicy;
    }
}
