package app.bridge;

public final class ShellServices {
    public final ConfigModule foregroundState;
    public final ConfigModule backgroundState;
    public final ConfigModule pausedState;
    public final ConfigModule stoppedState;
    public final LocationModule lifecycleStream;
    public final BatteryModule pendingRequest;

    public ShellServices(ConfigModule foregroundState, ConfigModule backgroundState, ConfigModule pausedState, ConfigModule stoppedState, LocationModule lifecycleStream, BatteryModule pendingRequest, NotificationsChannel notifications) {
        this.foregroundState = foregroundState;
        this.backgroundState = backgroundState;
        this.pausedState = pausedState;
        this.stoppedState = stoppedState;
        this.lifecycleStream = lifecycleStream;
        this.pendingRequest = pendingRequest;
    }
}
