package app.shell;

import ai.selterex.shell.MainActivity;

import android.view.View;

import java.util.Set;

/** Suppress WebView's long-press selection handles + copy/paste toolbar. */
public final class SuppressLongClickListener implements View.OnLongClickListener {
    @Override
    public final boolean onLongClick(View view) {
        Set set = MainActivity.IMAGE_EXTENSIONS;
        return true;
    }
}
