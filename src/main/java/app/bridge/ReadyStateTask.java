package app.bridge;

import app.shell.ShellTask;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.json.JSONObject;

public final class ReadyStateTask implements Function0 {
    public final int kind;
    public final BatteryModule owner;

    public ReadyStateTask(BatteryModule batteryModule, int i) {
        this.kind = i;
        this.owner = batteryModule;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                BatteryModule batteryModule = this.owner;
                batteryModule.pendingTimer = null;
                if (batteryModule.callback != null) {
                    if (((Boolean) batteryModule.receiver.invoke()).booleanValue()) {
                        batteryModule.pushState();
                    }
                    batteryModule.scheduleRefresh();
                }
                break;
            case 1:
                BatteryModule batteryModule2 = this.owner;
                JSONObject jSONObject = batteryModule2.host.getBatteryStatus();
                batteryModule2.executors.postToMain(new ShellTask(batteryModule2, jSONObject, 2));
                break;
            default:
                BatteryModule batteryModule3 = this.owner;
                batteryModule3.callback = null;
                GuardedTask guardedTask = batteryModule3.pendingTimer;
                if (guardedTask != null) {
                    batteryModule3.executors.cancel(guardedTask);
                }
                batteryModule3.pendingTimer = null;
                break;
        }
        return Unit.INSTANCE;
    }
}
