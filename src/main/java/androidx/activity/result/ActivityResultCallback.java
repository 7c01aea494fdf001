// Stand-in: own code for the part of androidx.activity that this app calls (the library is not served here).
package androidx.activity.result;

/** ActivityResultCallback. */
public interface ActivityResultCallback {
    /**
     * Receives whatever the launcher's contract returned from parseResult.
     */
    void onActivityResult(Object result);
}
