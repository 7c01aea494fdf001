/*
 * Answers the bridge call haptics.vibrate by mapping a requested feedback kind to an Android
 * haptic constant and firing it on a view obtained from the supplier at call time. The reply
 * reports whether the view accepted the feedback. Any other method name fails as unsupported.
 */
package app.bridge2;

import app.shell.MainActivityAction;
import app.shell.ResultLauncher;
import app.shell.web.WebShellUtils;

import android.os.Build;
import android.view.HapticFeedbackConstants;
import android.view.View;

import app.bridge.DataResult;
import app.bridge.ErrorCode;
import app.bridge.ExecutionMode;
import app.bridge.FeatureQuery;
import app.bridge.JsonArgs;
import app.bridge.MessageHandler;
import app.bridge.PendingCall;
import app.bridge.BridgeException;

import kotlin.collections.SetsKt;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class HapticsHandler implements MessageHandler {
    /**
     * The allowed kinds handed to optOneOf, with "medium" passed as its default.
     */
    public static final Set hapticKinds = SetsKt.setOf(new String[]{"light", "medium", "heavy", "success", "error"});
    public final MainActivityAction viewSupplier;

    public HapticsHandler(MainActivityAction viewSupplier) {
        this.viewSupplier = viewSupplier;
    }

    @Override
    public final void handle(ResultLauncher holder, PendingCall reply) throws BridgeException, IOException, JSONException {
        String method = (String) holder.request;
        if (!method.equals("haptics.vibrate")) {
            reply.fail(ErrorCode.UNSUPPORTED_METHOD, "This app shell does not offer " + method + ".");
            return;
        }
        String kind = ((JsonArgs) holder.owner).optOneOf("kind", hapticKinds, "medium");
        // The view is fetched on each call rather than stored, so the current one at call time is
        // used.
        View view = (View) this.viewSupplier.invoke();
        // Haptic feedback constant; "medium" and unmatched kinds keep the default.
        int feedback = HapticFeedbackConstants.CONTEXT_CLICK;
        // Each case confirms its match with equals before changing the constant; "medium" hits no
        // case and keeps CONTEXT_CLICK.
        switch (kind.hashCode()) {
            case -1867169789:
                // CONFIRM needs API 30; below that, success keeps CONTEXT_CLICK, while error falls
                // back to LONG_PRESS instead.
                if (kind.equals("success") && Build.VERSION.SDK_INT >= 30) {
                    feedback = HapticFeedbackConstants.CONFIRM;
                }
                break;
            case 96784904:
                if (kind.equals("error")) {
                    feedback = Build.VERSION.SDK_INT >= 30 ? HapticFeedbackConstants.REJECT : HapticFeedbackConstants.LONG_PRESS;
                }
                break;
            case 99152071:
                if (kind.equals("heavy")) {
                    feedback = HapticFeedbackConstants.LONG_PRESS;
                }
                break;
            case 102970646:
                if (kind.equals("light")) {
                    feedback = HapticFeedbackConstants.CLOCK_TICK;
                }
                break;
            default:
                break;
        }
        boolean performed = false;
        // A runtime failure while firing is swallowed and reported as performed false instead of
        // failing the call.
        try {
            performed = view.performHapticFeedback(feedback);
        } catch (RuntimeException ignored) {
        }
        JSONObject result = new JSONObject();
        result.put("performed", performed);
        reply.complete(new DataResult(result));
    }

    @Override
    public final List getSupportedMethods() {
        // The single method runs in MAIN mode under feature haptics and names the VIBRATE
        // permission.
        return WebShellUtils.singletonListOf(new FeatureQuery("haptics.vibrate", ExecutionMode.MAIN, "haptics", "android.permission.VIBRATE", null, 0L, 240));
    }
}
