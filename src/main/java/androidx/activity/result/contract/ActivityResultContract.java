// Stand-in: own code for the part of androidx.activity that this app calls (the library is not served here).
package androidx.activity.result.contract;

import android.content.Context;
import android.content.Intent;

/** ActivityResultContract: the intent a launch starts and how its result is read. */
public abstract class ActivityResultContract {
    public abstract Intent createIntent(Context context, Object input);

    /**
     * intent may be null, for example when no data came back, so implementations must accept null.
     */
    public abstract Object parseResult(Intent intent, int resultCode);
}
