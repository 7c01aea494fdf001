/*
 * Holder that groups the shell's stream modules: four ConfigModule instances, a LocationModule and
 * a BatteryModule. Each is set once in the constructor and held in a final field.
 */
package app.bridge;

public final class ShellServices {
    public final ConfigModule insetsStream;
    public final ConfigModule keyboardStream;
    public final ConfigModule orientationStream;
    public final ConfigModule colorSchemeStream;
    public final LocationModule lifecycleStream;
    public final BatteryModule batteryStream;

    public ShellServices(ConfigModule insetsStream, ConfigModule keyboardStream, ConfigModule orientationStream, ConfigModule colorSchemeStream, LocationModule lifecycleStream, BatteryModule batteryStream, NotificationsChannel notifications) {
        this.insetsStream = insetsStream;
        this.keyboardStream = keyboardStream;
        this.orientationStream = orientationStream;
        this.colorSchemeStream = colorSchemeStream;
        this.lifecycleStream = lifecycleStream;
        this.batteryStream = batteryStream;
    }
}
