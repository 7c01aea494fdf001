/*
 * Handles WebView download requests. It checks the config feature flag and the URL scheme, then
 * builds a DownloadManager request that carries the page's user agent and cookies and saves to a
 * Downloads folder. Toasts report whether the download started or is unsupported. A missing
 * download service ends the call without any message.
 */
package app.shell;

import ai.selterex.app.shell.R;
import ai.selterex.shell.MainActivity;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.widget.Toast;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

public final class DownloadHandler implements DownloadListener {

    public final MainActivity activity;
    public final ShellConfig config;

    public DownloadHandler(ShellConfig config, MainActivity activity) {
        this.activity = activity;
        this.config = config;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        Context context = this.activity;
        // When downloads are disabled in the config, or the URL is null or empty, the call returns
        // without showing a toast.
        if (!this.config.features.allowDownloads || TextUtils.isEmpty(url)) {
            return;
        }
        String rawScheme = Uri.parse(url).getScheme();
        // Lowercasing with Locale.ROOT lets "HTTPS" match. A URL without a scheme gives null, so
        // it falls into the unsupported branch, as do schemes such as "blob" or "data".
        String scheme = rawScheme == null ? null : rawScheme.toLowerCase(Locale.ROOT);
        if (!Intrinsics.areEqual(scheme, "http") && !Intrinsics.areEqual(scheme, "https")) {
            Toast.makeText(context, R.string.shell_download_unsupported, Toast.LENGTH_SHORT).show();
            return;
        }
        String filename = URLUtil.guessFileName(url, contentDisposition, mimeType);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        if (!TextUtils.isEmpty(mimeType)) {
            request = request.setMimeType(mimeType);
        }
        if (!TextUtils.isEmpty(userAgent)) {
            request.addRequestHeader("User-Agent", userAgent);
        }
        // Passing the WebView's cookies lets the system downloader fetch files that need the
        // page's session.
        String cookie = CookieManager.getInstance().getCookie(url);
        if (cookie != null) {
            request.addRequestHeader("Cookie", cookie);
        }
        request.setTitle(filename).setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // From API 29 the file goes to the shared public Downloads folder. Older levels use the
        // app-specific external Downloads directory.
        if (Build.VERSION.SDK_INT >= 29) {
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
        } else {
            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, filename);
        }
        Object systemService = context.getSystemService("download");
        DownloadManager manager = systemService instanceof DownloadManager ? (DownloadManager) systemService : null;
        if (manager == null) {
            return;
        }
        // enqueue can throw a RuntimeException for a request it rejects. The same unsupported
        // toast is shown in that case.
        try {
            manager.enqueue(request);
            Toast.makeText(context, context.getString(R.string.shell_download_started, filename), Toast.LENGTH_SHORT).show();
        } catch (RuntimeException e) {
            Toast.makeText(context, R.string.shell_download_unsupported, Toast.LENGTH_SHORT).show();
        }
    }

}
