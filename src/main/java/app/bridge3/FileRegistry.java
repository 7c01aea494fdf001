/*
 * Keeps at most 64 registered files in insertion order, each under a new handle token, and evicts
 * the oldest first when full. Both methods synchronize on the registry, so eviction, insertion and
 * lookup never interleave.
 */
package app.bridge3;

import android.net.Uri;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Set;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class FileRegistry {

    public static final SecureRandom random = new SecureRandom();
    /**
     * Maps token to FileEntry; insertion order makes the first key the oldest entry.
     */
    public final LinkedHashMap files = new LinkedHashMap();

    public final synchronized FileEntry register(Uri uri, String name, String mimeType, long size, Function1 onEvicted) {
        // Evict the oldest entries so that at most 64 remain after adding the new one.
        while (this.files.size() >= 64) {
            Set keySet = this.files.keySet();
            Intrinsics.checkNotNullExpressionValue(keySet, "<get-keys>(...)");
            String oldest = (String) CollectionsKt.firstOrNull(keySet);
            if (oldest != null) {
                FileEntry evicted = (FileEntry) this.files.remove(oldest);
                if (evicted != null) {
                    // The callback runs while the lock is held, once for each evicted entry.
                    onEvicted.invoke(evicted);
                }
            } else {
                break;
            }
        }
        FileEntry entry = new FileEntry(ContentFiles.newHandle(), uri, name, mimeType, size);
        this.files.put(entry.token, entry);
        return entry;
    }

    public final synchronized FileEntry find(String handle) {
        Intrinsics.checkNotNullParameter(handle, "handle");
        // Returns null for a handle that was never issued or has been evicted.
        return (FileEntry) this.files.get(handle);
    }
}
