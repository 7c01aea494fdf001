package app.bridge2;

import android.util.Base64;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Ref.IntRef;

import org.json.JSONObject;

/**
 * Fills a chunk-read reply: the bytes as unwrapped base64, how many were read,
 * and whether the end was reached (flagged, or fewer bytes than a full chunk).
 */
public final class Base64ChunkCallback implements Function1 {
    /**
     * The bytes sent as base64, while length and eof come from the refs, which the reader fills
     * before this runs.
     */
    public final byte[] data;
    public final IntRef bytesRead;
    public final BooleanRef eofFlag;
    public final int chunkSize;

    public Base64ChunkCallback(byte[] data, IntRef bytesRead, BooleanRef eofFlag, int chunkSize) {
        super();
        this.data = data;
        this.bytesRead = bytesRead;
        this.eofFlag = eofFlag;
        this.chunkSize = chunkSize;
    }

    @Override
    public final Object invoke(Object reply) {
        try {
            JSONObject response = (JSONObject) reply;
            // NO_WRAP keeps the whole chunk on one line, with no newline every 76 characters.
            response.put("base64", Base64.encodeToString(this.data, Base64.NO_WRAP));
            IntRef bytesRead = this.bytesRead;
            response.put("length", bytesRead.element);
            // A short read also means the end. With chunkSize 4096, a read of 1000 bytes gives eof
            // true, and so does a read of 0.
            response.put("eof", this.eofFlag.element || bytesRead.element < chunkSize);
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            // JSONException from put leaves here unwrapped, as its own type.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
