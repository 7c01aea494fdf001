/*
 * Tests a Uri or URL string by reducing it to its origin and looking that origin up in a set.
 */
package app.shell;

import android.net.Uri;

import app.shell.web.WebShellUtils;

import java.util.Set;

/** The origins ({@code scheme://host:port}) the shell trusts. */
public final class OriginAllowList {
    /**
     * This field is not set here, and it must be assigned before either check runs.
     */
    public Set origins;

    public final boolean allows(Uri uri) {
        if (uri == null) {
            return false;
        }
        String origin = WebShellUtils.originOf(uri);
        // A null origin from the helper is refused.
        return origin != null && this.origins.contains(origin);
    }

    public final boolean allowsUrl(String url) {
        String origin = WebShellUtils.normalizeOrigin(url);
        return origin != null && this.origins.contains(origin);
    }
}
