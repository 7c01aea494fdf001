// Stand-in: own code for androidx.activity's activity-result launcher (the library is not served here).
package androidx.activity.result;

import android.content.Intent;

import androidx.activity.ComponentActivity;

import androidx.activity.result.contract.ActivityResultContract;

/** Activity-result launcher: starts the contract's intent with its own request code. */
public final class ActivityResultLauncher {
    public final ComponentActivity activity;
    /**
     * ComponentActivity assigns 65536 plus the launcher's index, so the third launcher gets 65538.
     * dispatchActivityResult matches incoming results on this code.
     */
    public final int requestCode;
    public final ActivityResultContract contract;
    public final ActivityResultCallback callback;

    public ActivityResultLauncher(ComponentActivity activity, int requestCode, ActivityResultContract contract, ActivityResultCallback callback) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.contract = contract;
        this.callback = callback;
    }

    /**
     * The contract builds the intent. A permission-request intent is not started as an activity:
     * its array goes to requestPermissions under the same code. ComponentActivity then repackages
     * the answer into an intent with RESULT_OK for parseResult.
     */
    public void launch(Object input) {
        Intent intent = this.contract.createIntent(this.activity, input);
        if ("androidx.activity.result.contract.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            this.activity.requestPermissions(intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS"), this.requestCode);
            return;
        }
        this.activity.startActivityForResult(intent, this.requestCode);
    }
}
