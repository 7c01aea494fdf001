// Stand-in: own code for the part of androidx.activity that this app calls (the library is not served here).
package androidx.activity;

import android.app.Activity;
import android.content.Intent;

import app.shell.a_2;

import java.util.ArrayList;

import kotlin.Lazy;
import kotlin.LazyKt;

/** ComponentActivity: the back dispatcher and activity-result registration on top of {@link Activity}. */
public class m_2 extends Activity {
    public final Lazy r = LazyKt.lazy(new l_2(this, 0));
    public final ArrayList q = new ArrayList();

    /** Registers for an activity result; each launcher gets its own request code. */
    public final a_2 d(g.b_2 callback, h.ActivityResultContract contract) {
        a_2 launcher = new a_2(this, 65536 + this.q.size(), contract, callback);
        this.q.add(launcher);
        return launcher;
    }

    /** Hands a result to the launcher that owns the request code. */
    public final boolean e(int requestCode, int resultCode, Intent data) {
        int size = this.q.size();
        for (int i = 0; i < size; i++) {
            a_2 launcher = (a_2) this.q.get(i);
            if (launcher.requestCode == requestCode) {
                launcher.callback.a(launcher.contract.parseResult(data, resultCode));
                return true;
            }
        }
        return false;
    }

    /** The activity's own back handling, run when no callback is enabled. */
    public final void f() {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        ((b0_2) this.r.getValue()).c();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!e(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intent data = new Intent().putExtra("androidx.activity.result.contract.extra.PERMISSIONS", permissions)
                .putExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS", grantResults);
        if (!e(requestCode, -1, data)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
