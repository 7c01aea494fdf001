/*
 * A Function0 that runs one of several actions chosen by kind, with two untyped arguments whose
 * meaning depends on that kind. The actions are: forwarding a JSON, string or location to a
 * callback, failing a call on timeout, settling a one-shot fix, or removing location listeners.
 * Any kind not listed, including 0 and 1, falls to the default branch, which expects a listener
 * list and a LocationManager.
 */
package app.shell;

import android.location.Location;
import android.location.LocationManager;

import app.bridge.BatteryModule;
import app.bridge.BridgeMessage;
import app.bridge.ErrorCode;
import app.bridge.PendingCall;
import app.bridge.ShellWindowController;
import app.bridge3.AllowDecision;
import app.bridge3.ThrottledLocationListener;
import app.shell.web.WebShellUtils;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.json.JSONObject;

public final class ShellTask implements Function0 {
    public final int kind;
    public final Object first;
    public final Object second;

    public ShellTask(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 2: {
                BatteryModule module = (BatteryModule) this.first;
                // The module's callback is read when the task runs; if it is null by then, the
                // event is dropped.
                ShellCallback callback = module.callback;
                if (callback != null) {
                    callback.invoke((JSONObject) this.second);
                }
                break;
            }
            case 3:
                ((ShellCallback) this.first).invoke((String) this.second);
                break;
            case 4: {
                PendingCall call = (PendingCall) this.first;
                BridgeMessage msg = (BridgeMessage) this.second;
                // The timeout message names the method of the message that started the call.
                call.fail(ErrorCode.TIMEOUT, msg.method + " did not finish in time.");
                break;
            }
            case 5:
                ((ShellCallback) this.first).invoke(WebShellUtils.locationToJson((Location) this.second));
                break;
            case 6:
                ((ShellCallback) this.first).invoke((JSONObject) this.second);
                break;
            case 7: {
                // Timeout of a one-shot fix: decide with the best fix so far (null when none came).
                ShellWindowController oneShotFix = (ShellWindowController) this.second;
                // The flag is set before the callback runs, so a second run of this task, or any
                // code that checks the same flag, does not decide the fix again.
                if (!oneShotFix.orientationLocked) {
                    oneShotFix.orientationLocked = true;
                    ((ShellCallback) this.first).invoke(new AllowDecision(oneShotFix.orientation));
                }
                break;
            }
            default: {
                ArrayList listeners = (ArrayList) this.first;
                LocationManager manager = (LocationManager) this.second;
                int size = listeners.size();
                // Size is read once. A runtime error while removing one listener is swallowed, so
                // the remaining listeners are still removed.
                for (int i = 0; i < size; i++) {
                    try {
                        manager.removeUpdates((ThrottledLocationListener) listeners.get(i));
                    } catch (RuntimeException e) {
                    }
                }
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
