/*
 * Fetches network status off the main thread and delivers it on the main thread. Kind 0 only
 * schedules a copy of itself with kind 1 on the background executor. Kind 1 reads
 * owner.connectivity.getNetworkStatus() there and posts the snapshot with the callback to the main
 * thread in a kind 6 ShellTask.
 */
package app.bridge;

import app.shell.ShellCallback;
import app.shell.ShellTask;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import org.json.JSONObject;

public final class DispatchTask implements Function0 {
    public final int kind;
    public final NetworkChannel owner;
    public final ShellCallback callback;

    public DispatchTask(NetworkChannel owner, ShellCallback callback, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                NetworkChannel owner = this.owner;
                owner.dispatcher.runInBackground(new DispatchTask(owner, this.callback, 1));
                break;
            }
            default: {
                NetworkChannel owner = this.owner;
                JSONObject snapshot = owner.connectivity.getNetworkStatus();
                owner.dispatcher.postToMain(new ShellTask(this.callback, snapshot, 6));
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
