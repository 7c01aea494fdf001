// Stand-in: own code for the part of androidx.activity that this app calls (the library is not served here).
package androidx.activity.result;

import android.content.Intent;

/** ActivityResult: the result code and the data intent. */
public final class ActivityResult {
    /**
     * The code set by the started activity; data may be null when no intent came back.
     */
    public final int resultCode;
    public final Intent data;

    public ActivityResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }
}
