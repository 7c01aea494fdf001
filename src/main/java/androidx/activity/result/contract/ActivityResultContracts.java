// Stand-in: own code for the part of androidx.activity that this app calls (the library is not served here).
package androidx.activity.result.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResult;

import java.util.LinkedHashMap;

/** ActivityResultContracts: kind 0 RequestMultiplePermissions, kind 1 StartActivityForResult. */
public final class ActivityResultContracts extends ActivityResultContract {
    /**
     * 0 requests several permissions from a String[]; any other value passes an Intent straight
     * through and wraps the result.
     */
    public final int kind;

    public ActivityResultContracts(int kind) {
        this.kind = kind;
    }

    @Override
    public final Intent createIntent(Context context, Object input) {
        switch (this.kind) {
            case 0:
                // The action marks this intent for ActivityResultLauncher, which sends the extra's
                // array to requestPermissions instead of starting an activity.
                return new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS").putExtra("androidx.activity.result.contract.extra.PERMISSIONS", (String[]) input);
            default:
                return (Intent) input;
        }
    }

    @Override
    public final Object parseResult(Intent intent, int resultCode) {
        switch (this.kind) {
            case 0: {
                LinkedHashMap result = new LinkedHashMap();
                // A cancelled request or missing data yields an empty map, not null.
                if (resultCode != Activity.RESULT_OK || intent == null) {
                    return result;
                }
                String[] permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
                int[] grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
                if (permissions == null || grantResults == null) {
                    return result;
                }
                // Pairs names and grants by index up to the shorter array. For example, [CAMERA,
                // RECORD_AUDIO] with grants [0, -1] gives CAMERA true and RECORD_AUDIO false,
                // since PERMISSION_GRANTED is 0. The map keeps request order, and a repeated name
                // keeps its last answer.
                for (int j = 0; j < permissions.length && j < grantResults.length; j++) {
                    result.put(permissions[j], Boolean.valueOf(grantResults[j] == PackageManager.PERMISSION_GRANTED));
                }
                return result;
            }
            default:
                // Hands back the raw result code and intent, including a null intent, as an
                // ActivityResult.
                return new ActivityResult(resultCode, intent);
        }
    }
}
