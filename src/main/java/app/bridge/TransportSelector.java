/*
 * Reports the page transport from channelState. Kind 0 returns "webmessage" or "legacy"; any other
 * kind returns the webMessageSupported flag as a Boolean. The two labels match SettleTask's two
 * delivery paths.
 */
package app.bridge;

import kotlin.jvm.functions.Function0;

public final class TransportSelector implements Function0 {
    public final int kind;
    public final CancelFlag channelState;

    public TransportSelector(CancelFlag channelState, int kind) {
        this.kind = kind;
        this.channelState = channelState;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return channelState.webMessageSupported ? "webmessage" : "legacy";
            default:
                return channelState.webMessageSupported;
        }
    }
}
