package app.bridge;

public final class ShellServices {
    public final ConfigModule safeArea;
    public final ConfigModule keyboard;
    public final ConfigModule displayStream;
    public final ConfigModule localeStream;
    public final LocationModule lifecycleStream;
    public final BatteryModule batteryStream;

    public ShellServices(ConfigModule safeArea, ConfigModule keyboard, ConfigModule displayStream, ConfigModule localeStream, LocationModule lifecycleStream, BatteryModule batteryStream, NotificationsChannel sharer) {
        this.safeArea = safeArea;
        this.keyboard = keyboard;
        this.displayStream = displayStream;
        this.localeStream = localeStream;
        this.lifecycleStream = lifecycleStream;
        this.batteryStream = batteryStream;
    }
}
