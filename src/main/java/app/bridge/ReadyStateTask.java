/*
 * Battery-module task chosen by kind. Kind 0 is the refresh-timer tick, kind 1 reads battery
 * status and hands it to the main thread, and any other kind stops updates. All of them use the
 * owner's shared callback and pendingTimer fields.
 */
package app.bridge;

import app.shell.ShellTask;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.json.JSONObject;

public final class ReadyStateTask implements Function0 {
    public final int kind;
    public final BatteryModule owner;

    public ReadyStateTask(BatteryModule battery, int kind) {
        this.kind = kind;
        this.owner = battery;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                BatteryModule battery = this.owner;
                battery.pendingTimer = null;
                if (battery.callback != null) {
                    // State is pushed only while appActive reports true, but the refresh is
                    // rescheduled either way as long as a callback exists.
                    if (((Boolean) battery.appActive.invoke()).booleanValue()) {
                        battery.pushState();
                    }
                    battery.scheduleRefresh();
                }
                break;
            // The status is read on the calling thread and delivered on main as a ShellTask of
            // kind 2.
            case 1:
                BatteryModule batteryModule2 = this.owner;
                JSONObject status = batteryModule2.deviceInfo.getBatteryStatus();
                batteryModule2.dispatcher.postToMain(new ShellTask(batteryModule2, status, 2));
                break;
            default:
                BatteryModule batteryModule3 = this.owner;
                // Clearing callback first means a tick that still runs finds it null and neither
                // pushes nor reschedules.
                batteryModule3.callback = null;
                GuardedTask timer = batteryModule3.pendingTimer;
                if (timer != null) {
                    batteryModule3.dispatcher.cancel(timer);
                }
                batteryModule3.pendingTimer = null;
                break;
        }
        return Unit.INSTANCE;
    }
}
