package app.shell;

import android.view.View;

/** Suppress WebView's long-press selection handles + copy/paste toolbar. */
public final class SuppressLongClickListener implements View.OnLongClickListener {
    /**
     * Returning true consumes every long press, so the WebView never starts its own handling.
     */
    @Override
    public final boolean onLongClick(View view) {
        return true;
    }
}
