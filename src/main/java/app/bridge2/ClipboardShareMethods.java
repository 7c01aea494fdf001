/*
 * Serves the bridge's clipboard and share calls, one namespace per instance chosen by kind. Kind 0
 * answers clipboard.read, clipboard.hasText and clipboard.write against the system
 * ClipboardManager. Any other kind builds ACTION_SEND intents for share.text and share.file and
 * opens them through startShareChooser. handle takes the method name from request.request and the
 * arguments from request.owner, and ends each call by completing or failing the PendingCall
 * exactly once. getSupportedMethods lists the same names for the matching kind, so the two
 * switches must stay in step when a method is added.
 */
package app.bridge2;

import app.shell.MainActivityAction;
import app.shell.ResultLauncher;

import ai.selterex.app.shell.R;
import ai.selterex.shell.MainActivity;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import app.bridge.BridgeException;
import app.bridge.DataResult;
import app.bridge.ErrorCode;
import app.bridge.ExecutionMode;
import app.bridge.FeatureQuery;
import app.bridge.JsonArgs;
import app.bridge.MessageHandler;
import app.bridge.PendingCall;

import app.bridge3.FileEntry;
import app.bridge3.FileRegistry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * `clipboard.*` (kind 0) and `share.*` (any other kind) — the system hand-offs
 * an app shell delegates to the device rather than rendering itself.
 *
 * For the clipboard kind, [dependency] reports whether the app is in front
 * (`clipboard.read` only answers then); for the share kind it is the registry
 * of files that `share.file` may hand out by handle.
 */
public final class ClipboardShareMethods implements MessageHandler {
    /** Largest clipboard text copied or read, in characters. */
    private static final int MAX_CLIPBOARD_CHARS = 256 * 1024;

    /**
     * 0 selects the clipboard methods; every other value selects the share methods, in both handle
     * and getSupportedMethods.
     */
    public final int kind;
    public final MainActivity activity;
    /**
     * Cast to the needed type only when used, so passing the wrong type for the kind fails with a
     * ClassCastException only once the method that needs it runs.
     */
    public final Object dependency;

    public ClipboardShareMethods(MainActivity activity, Object dependency, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.dependency = dependency;
    }

    /**
     * Opens a chooser for [send], titled with the trimmed title or the default
     * share label; false when no chooser could be started.
     */
    public boolean startShareChooser(Intent send, String rawTitle) {
        // Example: a raw title of "  Photos " becomes "Photos"; "   " trims to empty and falls
        // back to the shell_share string resource, as does a null title.
        String title = null;
        if (rawTitle != null) {
            title = StringsKt.trim(rawTitle).toString();
            if (title.length() <= 0) {
                title = null;
            }
        }
        if (title == null) {
            title = activity.getString(R.string.shell_share);
        }
        // A RuntimeException from startActivity, such as ActivityNotFoundException when nothing
        // can handle the chooser, turns into false rather than failing the bridge call.
        try {
            activity.startActivity(Intent.createChooser(send, title));
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    @Override
    public final void handle(ResultLauncher request, PendingCall pending)
            throws BridgeException, IOException, JSONException {
        // kind picks the namespace; within it the method name picks the branch.
        switch (kind) {
            case 0: {
                String method = (String) request.request;
                // Looked up per call: a device with no clipboard service fails the call.
                Object service = activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // A null or wrongly typed service is treated the same as a device with no
                // clipboard.
                ClipboardManager clipboard = service instanceof ClipboardManager ? (ClipboardManager) service : null;
                if (clipboard == null) {
                    pending.fail(ErrorCode.UNAVAILABLE, "This device has no clipboard service.");
                    return;
                }
                switch (method) {
                    case "clipboard.read": {
                        // The supplier's result is unboxed, so it must return a non-null Boolean.
                        if (!(Boolean) ((MainActivityAction) dependency).invoke()) {
                            pending.fail(ErrorCode.UNAVAILABLE,
                                    "The clipboard can only be read while the app is in front.");
                            return;
                        }
                        String text = null;
                        try {
                            // Only the first item is read, and coerceToText turns non-text items
                            // such as URIs into text where it can. An empty or missing clip yields
                            // empty text rather than an error.
                            ClipData clip = clipboard.getPrimaryClip();
                            if (clip != null && clip.getItemCount() > 0) {
                                ClipData.Item item = clip.getItemAt(0);
                                if (item != null) {
                                    CharSequence sequence = item.coerceToText(activity);
                                    if (sequence != null) {
                                        text = sequence.toString();
                                    }
                                }
                            }
                            if (text == null) {
                                text = "";
                            }
                        } catch (RuntimeException e) {
                            pending.fail(ErrorCode.IO, "The clipboard could not be read.");
                            return;
                        }
                        // The limit is checked after reading, so an oversized clip fails with
                        // TOO_LARGE rather than being cut short; exactly 262144 characters still
                        // passes.
                        if (text.length() > MAX_CLIPBOARD_CHARS) {
                            pending.fail(ErrorCode.TOO_LARGE, "The clipboard holds too much to read.");
                            return;
                        }
                        JSONObject object = new JSONObject();
                        object.put("text", text);
                        pending.complete(new DataResult(object));
                        return;
                    }
                    case "clipboard.hasText": {
                        // A failing clipboard service counts as having no text.
                        boolean hasText = false;
                        try {
                            ClipDescription description;
                            hasText = clipboard.hasPrimaryClip()
                                    && (description = clipboard.getPrimaryClipDescription()) != null
                                    && description.hasMimeType("text/*");
                        } catch (RuntimeException e) {
                        }
                        JSONObject object = new JSONObject();
                        object.put("hasText", hasText);
                        pending.complete(new DataResult(object));
                        return;
                    }
                    case "clipboard.write": {
                        String text = ((JsonArgs) request.owner).requireString("text");
                        // The same limit as reading: 262144 characters copy, and one more fails
                        // with TOO_LARGE before the clipboard is touched.
                        if (text.length() > MAX_CLIPBOARD_CHARS) {
                            pending.fail(ErrorCode.TOO_LARGE, "That is too much text to copy.");
                            return;
                        }
                        // Any failure to write is reported as written:false.
                        boolean written = true;
                        try {
                            // The clip label is the fixed string "text"; the content is copied
                            // as-is, untrimmed.
                            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
                        } catch (RuntimeException e) {
                            written = false;
                        }
                        JSONObject object = new JSONObject();
                        object.put("written", written);
                        pending.complete(new DataResult(object));
                        return;
                    }
                    default:
                        break;
                }
                pending.fail(ErrorCode.UNSUPPORTED_METHOD, "This app shell does not offer " + method + ".");
                return;
            }
            default: {
                // Every non-clipboard kind lands here.
                JsonArgs args = (JsonArgs) request.owner;
                String method = (String) request.request;
                if (method.equals("share.text")) {
                    String text = args.optString("text");
                    String trimmedText = text != null ? StringsKt.trim(text).toString() : null;
                    if (trimmedText == null) {
                        trimmedText = "";
                    }
                    String url = args.optString("url");
                    String trimmedUrl = url != null ? StringsKt.trim(url).toString() : null;
                    // Blank fields drop out instead of sending dangling "\n"s.
                    ArrayList parts = new ArrayList<>();
                    // Example: text " hi " and url " u " give the body "hi\nu". With only a url,
                    // the body is just the url. If both are blank or missing, the body is empty
                    // and the call fails with INVALID_ARG.
                    for (Object part : CollectionsKt.listOf(new String[]{trimmedText, trimmedUrl != null ? trimmedUrl : ""})) {
                        if (((String) part).length() > 0) {
                            parts.add(part);
                        }
                    }
                    // Joined with a newline and no prefix or postfix; the -1 limit means no
                    // truncation, so the "..." marker is never used.
                    String body = CollectionsKt.joinToString(parts, "\n", "", "", -1, "...", null);
                    if (body.length() == 0) {
                        pending.fail(ErrorCode.INVALID_ARG, "There is nothing to share.");
                    } else {
                        Intent send = new Intent(Intent.ACTION_SEND)
                                .setType("text/plain")
                                .putExtra(Intent.EXTRA_TEXT, body);
                        // A non-blank trimmed title becomes EXTRA_SUBJECT. The same raw title is
                        // also passed to startShareChooser, which trims it again for the chooser
                        // heading.
                        String title = args.optString("title");
                        if (title != null) {
                            String trimmedTitle = StringsKt.trim(title).toString();
                            if (trimmedTitle.length() > 0) {
                                send.putExtra(Intent.EXTRA_SUBJECT, trimmedTitle);
                            }
                        }
                        JSONObject object = new JSONObject();
                        // shared reports only whether the chooser opened, not whether the user
                        // finished sharing.
                        object.put("shared", startShareChooser(send, args.optString("title")));
                        pending.complete(new DataResult(object));
                    }
                } else if (method.equals("share.file")) {
                    String handle = args.requireString("handle");
                    // A handle the registry does not know (find returns null) fails with
                    // INVALID_ARG.
                    FileEntry entry = ((FileRegistry) dependency).find(handle);
                    if (entry == null) {
                        pending.fail(ErrorCode.INVALID_ARG, "That file is no longer available.");
                    } else {
                        // The content URI plus a read grant lets the chosen app open it.
                        Intent send = new Intent(Intent.ACTION_SEND)
                                .setType(entry.mimeType)
                                .putExtra(Intent.EXTRA_STREAM, entry.uri)
                                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        JSONObject object = new JSONObject();
                        object.put("shared", startShareChooser(send, args.optString("title")));
                        pending.complete(new DataResult(object));
                    }
                } else {
                    // Unknown share methods fail the same way as unknown clipboard methods.
                    pending.fail(ErrorCode.UNSUPPORTED_METHOD, "This app shell does not offer " + method + ".");
                }
                return;
            }
        }
    }

    @Override
    public final List getSupportedMethods() {
        // All three clipboard methods use ExecutionMode.MAIN; clipboard.hasText is given the same
        // third argument as clipboard.write.
        switch (kind) {
            case 0:
                return CollectionsKt.listOf(new FeatureQuery[]{
                        new FeatureQuery("clipboard.write", ExecutionMode.MAIN, "clipboard.write", null, null, 0L, 248),
                        new FeatureQuery("clipboard.hasText", ExecutionMode.MAIN, "clipboard.write", null, null, 0L, 248),
                        new FeatureQuery("clipboard.read", ExecutionMode.MAIN, "clipboard.read", null, null, 0L, 248)});
            default:
                // Both share methods run on MAIN and carry 170000L and 120, where the clipboard
                // entries carry 0L and 248.
                return CollectionsKt.listOf(new FeatureQuery[]{
                        new FeatureQuery("share.text", ExecutionMode.MAIN, "share", null, null, 170000L, 120),
                        new FeatureQuery("share.file", ExecutionMode.MAIN, "share", null, null, 170000L, 120)});
        }
    }
}
