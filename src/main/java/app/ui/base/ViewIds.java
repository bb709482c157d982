/*
 * Holds the main container's view id in a static constant.
 */
package app.ui.base;

public abstract class ViewIds {
    public static final int viewId;

    static {
        viewId = R.id.main_container;
    }

}
