/*
 * Holds one fixed list of bridge method names written as namespace.method, covering app, device,
 * ui, haptics, navigation, location, permissions, media, files, share, clipboard, notifications,
 * network, battery, storage and lifecycle.
 */
package app.bridge;

import kotlin.collections.CollectionsKt;
import java.util.List;

/**
 * The only member is static, so the list is read through the class name and no instance is needed.
 */
public abstract class AllowedMethods {
    /**
     * Built once when the class initialises, in the array's order. A lookup such as contains
     * compares with String.equals, so a name matches only when spelled exactly, case included:
     * "ui.getInsets" and "ui.getInsetsSync" are separate entries, and "ui.getinsets" would match
     * neither. Read methods with a Sync twin appear in both forms, so a name absent here is not
     * found by such a lookup even if its twin is present. The field is a raw List, so readers see
     * Object elements and cast them to String.
     */
    public static final List ALLOWED_METHODS =
            CollectionsKt.listOf(
                    new String[] {
                        "app.getInfo",
                        "app.getInfoSync",
                        "app.getCapabilities",
                        "device.getInfo",
                        "device.getInfoSync",
                        "device.getLocale",
                        "ui.getInsets",
                        "ui.getInsetsSync",
                        "ui.getOrientation",
                        "ui.getOrientationSync",
                        "ui.getMetrics",
                        "ui.getMetricsSync",
                        "ui.getKeyboard",
                        "ui.getKeyboardSync",
                        "ui.getColorScheme",
                        "ui.getColorSchemeSync",
                        "ui.setStatusBar",
                        "ui.lockOrientation",
                        "ui.setKeepAwake",
                        "haptics.vibrate",
                        "navigation.openExternal",
                        "navigation.openInApp",
                        "navigation.setBackHandler",
                        "navigation.backHandled",
                        "location.getLocation",
                        "location.getLastKnown",
                        "permissions.check",
                        "permissions.request",
                        "permissions.openSettings",
                        "media.pickImages",
                        "media.captureImage",
                        "media.getThumbnail",
                        "files.pickFiles",
                        "files.readChunk",
                        "files.readAsDataUrl",
                        "files.saveToDownloads",
                        "files.release",
                        "share.text",
                        "share.file",
                        "clipboard.write",
                        "clipboard.hasText",
                        "clipboard.read",
                        "notifications.notify",
                        "notifications.cancel",
                        "network.getStatus",
                        "network.getStatusSync",
                        "battery.getStatus",
                        "battery.getStatusSync",
                        "storage.getSpace",
                        "storage.getSpaceSync",
                        "lifecycle.getState",
                        "lifecycle.getStateSync"
                    });
}
