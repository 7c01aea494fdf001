/*
 * Holds a one-entry attribute id array for the swipe-refresh spinner background.
 */
package resources;

import ai.selterex.app.shell.R;

public abstract class ResourceIds {
    public static final int[] ids = {R.attr.swipeRefreshLayoutProgressSpinnerBackgroundColor};
}
