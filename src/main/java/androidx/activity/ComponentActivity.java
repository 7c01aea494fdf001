// Stand-in: own code for the part of androidx.activity that this app calls (the library is not served here).
package androidx.activity;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;

import java.util.ArrayList;

import kotlin.Lazy;
import kotlin.LazyKt;

/** ComponentActivity: the back dispatcher and activity-result registration on top of {@link Activity}. */
public class ComponentActivity extends Activity {
    /**
     * The dispatcher is built on the first getValue(); every later call returns that same
     * instance.
     */
    public final Lazy onBackPressedDispatcher = LazyKt.lazy(new ComponentActivityAction(this, 0));
    public final ArrayList launchers = new ArrayList();

    /** Registers for an activity result; each launcher gets its own request code. */
    public final ActivityResultLauncher registerForActivityResult(ActivityResultCallback callback, ActivityResultContract contract) {
        // Request codes follow registration order: the first launcher gets 65536 and the second
        // gets 65537. This class never removes launchers, so codes are never reused.
        ActivityResultLauncher launcher = new ActivityResultLauncher(this, 65536 + this.launchers.size(), contract, callback);
        this.launchers.add(launcher);
        return launcher;
    }

    /** Hands a result to the launcher that owns the request code. */
    public final boolean dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        int size = this.launchers.size();
        // The first launcher with a matching code wins. Returns false when no launcher owns the
        // code, so the caller passes the result on to the platform.
        for (int i = 0; i < size; i++) {
            ActivityResultLauncher launcher = (ActivityResultLauncher) this.launchers.get(i);
            if (launcher.requestCode == requestCode) {
                launcher.callback.onActivityResult(launcher.contract.parseResult(data, resultCode));
                return true;
            }
        }
        return false;
    }

    /** The activity's own back handling, run when no callback is enabled. */
    public final void defaultOnBackPressed() {
        // Calls Activity's own handling directly; this.onBackPressed() would go back into the
        // dispatcher.
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        ((OnBackPressedDispatcher) this.onBackPressedDispatcher.getValue()).onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!dispatchActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Repacks permission results into the extras that the permission contract's parseResult
        // reads. RESULT_OK is passed so that parseResult does not return an empty map.
        Intent data = new Intent().putExtra("androidx.activity.result.contract.extra.PERMISSIONS", permissions)
                .putExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS", grantResults);
        if (!dispatchActivityResult(requestCode, RESULT_OK, data)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
