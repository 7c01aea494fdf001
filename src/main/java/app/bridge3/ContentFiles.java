/*
 * Helpers for picked content. One makes a random 32-character lowercase hex handle. The other
 * looks up a content URI's display name, MIME type and size, swallowing runtime errors from the
 * provider and filling in defaults.
 */
package app.bridge3;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import kotlin.Triple;

public final class ContentFiles {
    /** A new unguessable file handle: 16 random bytes in hex. */
    public static String newHandle() {
        byte[] bytes = new byte[16];
        FileRegistry.random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder(32);
        for (int i = 0; i < 16; i++) {
            // High nibble first. A byte of 0xA7 (negative as a Java byte) gives 'a' then '7'; the
            // shift and the mask with 15 keep each index in 0..15.
            sb.append("0123456789abcdef".charAt((bytes[i] >>> 4) & 15));
            sb.append("0123456789abcdef".charAt(bytes[i] & 15));
        }
        return sb.toString();
    }

    /** (display name, MIME type, size) of a content URI, with fallbacks when the provider does not say. */
    public static Triple queryInfo(ContentResolver resolver, Uri uri) {
        String name = null;
        // -1 remains the size when the provider reports none, the cursor is empty or the query
        // throws.
        long size = -1;
        try (Cursor cursor = resolver.query(uri, new String[]{"_display_name", "_size"}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                if (!cursor.isNull(0)) {
                    name = cursor.getString(0);
                }
                if (!cursor.isNull(1)) {
                    size = cursor.getLong(1);
                }
            }
        } catch (RuntimeException e) {
        }
        // Name fallback order: provider's display name, then the URI's last path segment, then
        // "file".
        if (name == null || name.isEmpty()) {
            name = uri.getLastPathSegment();
            if (name == null || name.isEmpty()) {
                name = "file";
            }
        }
        String mimeType = null;
        try {
            mimeType = resolver.getType(uri);
        } catch (RuntimeException e) {
        }
        if (mimeType == null) {
            // An unknown or failed type lookup falls back to generic binary.
            mimeType = "application/octet-stream";
        }
        return new Triple(name, mimeType, Long.valueOf(size));
    }
}
