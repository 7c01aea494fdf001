// Stand-in: own code for androidx.activity's activity-result launcher (the library is not served here).
package app.shell;

import android.content.Intent;

import androidx.activity.m_2;

import h.ActivityResultContract;

/** Activity-result launcher: starts the contract's intent with its own request code. */
public final class a_2 {
    public final m_2 activity;
    public final int requestCode;
    public final ActivityResultContract contract;
    public final g.b_2 callback;

    public a_2(m_2 activity, int requestCode, ActivityResultContract contract, g.b_2 callback) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.contract = contract;
        this.callback = callback;
    }

    public void launch(Object input) {
        Intent intent = this.contract.createIntent(this.activity, input);
        if ("androidx.activity.result.contract.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            this.activity.requestPermissions(intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS"), this.requestCode);
            return;
        }
        this.activity.startActivityForResult(intent, this.requestCode);
    }
}
