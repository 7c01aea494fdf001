package app.bridge;

import kotlin.jvm.functions.Function0;

public final class TransportSelector implements Function0 {
    public final int kind;
    public final CancelFlag settings;

    public TransportSelector(CancelFlag settings, int kind) {
        this.kind = kind;
        this.settings = settings;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return settings.webMessageSupported ? "webmessage" : "legacy";
            default:
                return settings.webMessageSupported;
        }
    }
}
