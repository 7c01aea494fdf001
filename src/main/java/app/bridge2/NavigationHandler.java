/*
 * Handles four navigation bridge calls for the activity. Two of them open a URL: one outside the
 * app with the configured mode, and one in a Custom Tab, http(s) only, with an optional toolbar
 * color. The other two are back-button calls that share a SessionRegistry. setBackHandler toggles
 * whether the page takes back presses, and backHandled resolves a listener stored in that registry
 * under a token.
 */
package app.bridge2;

import ai.selterex.shell.MainActivity;

import android.net.Uri;

import app.bridge.DataResult;
import app.bridge.ErrorCode;
import app.bridge.ExecutionMode;
import app.bridge.FeatureQuery;
import app.bridge.JsonArgs;
import app.bridge.MessageHandler;
import app.bridge.PendingCall;
import app.bridge.BridgeException;
import app.bridge.SessionRegistry;

import app.shell.ColorUtils;
import app.shell.ExternalOpenMode;
import app.shell.ResultLauncher;
import app.shell.web.WebShellUtils;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class NavigationHandler implements MessageHandler {
    public static final Set ALLOWED_SCHEMES = SetsKt.setOf(new String[]{"http", "https", "mailto", "tel", "sms", "smsto", "geo", "market", "intent"});
    public final MainActivity activity;
    public final ExternalOpenMode openMode;
    public final int defaultColor;
    public final SessionRegistry state;

    public NavigationHandler(MainActivity activity, ExternalOpenMode openMode, int defaultColor, SessionRegistry sessionRegistry) {
        this.activity = activity;
        this.openMode = openMode;
        this.defaultColor = defaultColor;
        this.state = sessionRegistry;
    }

    @Override
    public final void handle(ResultLauncher request, PendingCall pendingCall) throws BridgeException, JSONException {
        String method = (String) request.request;
        switch (method) {
            case "navigation.openExternal": {
                Uri url = WebShellUtils.parseAllowedUri(((JsonArgs) request.owner).requireString("url"));
                // A URL rejected by parseAllowedUri is answered with opened false, not with an
                // error.
                if (url == null) {
                    JSONObject opened = new JSONObject();
                    opened.put("opened", false);
                    pendingCall.complete(new DataResult(opened));
                    return;
                }
                JSONObject opened = new JSONObject();
                // Uses the handler's configured open mode and default color.
                opened.put("opened", WebShellUtils.openExternalLink(this.activity, url, this.openMode, this.defaultColor));
                pendingCall.complete(new DataResult(opened));
                return;
            }
            case "navigation.setBackHandler": {
                boolean active = ((JsonArgs) request.owner).requireBoolean("active");
                SessionRegistry state = this.state;
                // changed is computed before the write, so closeAction runs only on a real toggle;
                // repeating the same value still reports applied true.
                boolean changed = state.backHandlerActive != active;
                state.backHandlerActive = active;
                if (!active) {
                    // Turning the handler off resets lastBackHandledMs to 0.
                    state.lastBackHandledMs = 0L;
                }
                if (changed) {
                    state.closeAction.invoke();
                }
                JSONObject applied = new JSONObject();
                applied.put("applied", true);
                pendingCall.complete(new DataResult(applied));
                return;
            }
            case "navigation.backHandled": {
                String token = ((JsonArgs) request.owner).requireString("token");
                boolean handled = ((JsonArgs) request.owner).requireBoolean("handled");
                boolean acknowledged = true;
                JSONObject result = new JSONObject();
                // An unknown token is not an error: the call completes with acknowledged false.
                // Here the listener is only looked up, not removed.
                Function1 listener = (Function1) this.state.pending.get(token);
                if (listener == null) {
                    acknowledged = false;
                } else {
                    listener.invoke(handled);
                }
                result.put("acknowledged", acknowledged);
                pendingCall.complete(new DataResult(result));
                return;
            }
            case "navigation.openInApp": {
                Uri url = WebShellUtils.parseAllowedUri(((JsonArgs) request.owner).requireString("url"));
                String scheme = null;
                if (url != null) {
                    String rawScheme = url.getScheme();
                    if (rawScheme != null) {
                        // Locale.ROOT keeps the comparison independent of the device language; for
                        // example, HTTPS becomes https.
                        scheme = rawScheme.toLowerCase(Locale.ROOT);
                        Intrinsics.checkNotNullExpressionValue(scheme, "toLowerCase(...)");
                    }
                }
                // Only http and https pass; any other parsed scheme, or a rejected URL, fails with
                // INVALID_ARG.
                if (url == null || (!Intrinsics.areEqual(scheme, "https") && !Intrinsics.areEqual(scheme, "http"))) {
                    pendingCall.fail(ErrorCode.INVALID_ARG, "openInApp needs an http(s) address.");
                    return;
                }
                String toolbarColor = ((JsonArgs) request.owner).optString("toolbarColor");
                // When toolbarColor is missing or parseCssColor gives null, defaultColor is used.
                Integer parsed = toolbarColor != null ? ColorUtils.parseCssColor(toolbarColor) : null;
                int color = parsed != null ? parsed : this.defaultColor;
                JSONObject opened = new JSONObject();
                // Custom Tabs is used here whatever openMode is configured.
                opened.put("opened", WebShellUtils.openExternalLink(this.activity, url, ExternalOpenMode.CUSTOM_TABS, color));
                pendingCall.complete(new DataResult(opened));
                return;
            }
            default:
                break;
        }
        pendingCall.fail(ErrorCode.UNSUPPORTED_METHOD, "This app shell does not offer " + method + ".");
    }

    @Override
    public final List getSupportedMethods() {
        ExecutionMode executionMode;
        // All four run in MAIN mode and name no permission; the two back calls sit under feature
        // back rather than navigation.
        return CollectionsKt.listOf(new FeatureQuery[]{new FeatureQuery("navigation.openExternal", executionMode = ExecutionMode.MAIN, "navigation", null, null, 0L, 248), new FeatureQuery("navigation.openInApp", executionMode, "navigation", null, null, 0L, 248), new FeatureQuery("navigation.setBackHandler", executionMode, "back", null, null, 0L, 248), new FeatureQuery("navigation.backHandled", executionMode, "back", null, null, 0L, 248)});
    }
}
