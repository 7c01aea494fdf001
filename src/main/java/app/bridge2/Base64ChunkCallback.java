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
    public final byte[] data;
    public final IntRef result;
    public final BooleanRef eofFlag;
    public final int chunkSize;

    public Base64ChunkCallback(byte[] data, IntRef result, BooleanRef eofFlag, int chunkSize) {
        super();
        this.data = data;
        this.result = result;
        this.eofFlag = eofFlag;
        this.chunkSize = chunkSize;
    }

    @Override
    public final Object invoke(Object reply) {
        try {
            JSONObject response = (JSONObject) reply;
            response.put("base64", Base64.encodeToString(this.data, Base64.NO_WRAP));
            IntRef result = this.result;
            response.put("length", result.element);
            response.put("eof", this.eofFlag.element || result.element < chunkSize);
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
