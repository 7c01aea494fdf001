package app.compat;

import ai.selterex.shell.MainActivity;

import app.device.LaunchSupport;

/** Launch support on API 31+, where the platform draws the splash screen itself. */
public final class LaunchSupportApi31 extends LaunchSupport {
    public LaunchSupportApi31(MainActivity activity) {
        super(activity);
    }
}
