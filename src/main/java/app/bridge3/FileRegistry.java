package app.bridge3;

import android.net.Uri;

import androidx.activity.d0_2;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Set;

public final class FileRegistry {

    public static final SecureRandom random = new SecureRandom();
    public final LinkedHashMap files = new LinkedHashMap();

    public final synchronized FileEntry register(Uri uri, String name, String mimeType, long size, o0.l_2 onEvicted) {
        // Evict the oldest entries so that at most 64 remain after adding the new one.
        while (this.files.size() >= 64) {
            Set keySet = this.files.keySet();
            p0.c_2.d(keySet, "<get-keys>(...)");
            String oldest = (String) i0.d_2.F(keySet);
            if (oldest != null) {
                FileEntry fileEntry = (FileEntry) this.files.remove(oldest);
                if (fileEntry != null) {
                    onEvicted.b(fileEntry);
                }
            } else {
                break;
            }
        }
        FileEntry fileEntry2 = new FileEntry(d0_2.a(), uri, name, mimeType, size);
        this.files.put(fileEntry2.token, fileEntry2);
        return fileEntry2;
    }

    public final synchronized FileEntry lookup(String handle) {
        p0.c_2.e(handle, "handle");
        return (FileEntry) this.files.get(handle);
    }
}
