package ai.selterex.shell;

import android.content.res.AssetManager;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.robolectric.RuntimeEnvironment;

/** Test support: lays an app-config.json over the shipped one for the current test, as a packaged app would carry it. */
final class AppConfigs {
    private AppConfigs() {
    }

    /** The later asset path wins, so MainActivity reads this config; the other assets stay visible. */
    static void use(String json) throws Exception {
        // The file stays until the JVM exits, because the asset manager reads it after this method
        // returns.
        File apk = File.createTempFile("app-config", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/app-config.json"));
            zip.write(json.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        // addAssetPath is hidden API, hence the reflection; every call lays one more path over the
        // earlier ones.
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
    }

    /** A remote-mode config on https://app.example.com with the given extra top-level members. */
    static String remote(String extra) {
        // An empty extra adds no comma, so the JSON stays valid.
        return "{\"schema\":\"selterex.appshell.config.v1\",\"mode\":\"remote\",\"url\":\"https://app.example.com/start\","
                + "\"allowedOrigins\":[\"https://app.example.com\"]" + (extra.isEmpty() ? "" : "," + extra) + "}";
    }
}
