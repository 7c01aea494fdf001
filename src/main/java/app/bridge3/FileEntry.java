/*
 * Holds one registered file's lookup token, content URI, MIME type and size in bytes; FileRegistry
 * keys its map by token.
 */
package app.bridge3;

import android.net.Uri;

public final class FileEntry {

    public final String token;
    public final Uri uri;
    public final String mimeType;
    public final long size;

    public FileEntry(String token, Uri uri, String name, String mimeType, long size) {
        this.token = token;
        this.uri = uri;
        this.mimeType = mimeType;
        this.size = size;
    }
}
