/*
 * Holds one layout resource ID as an int field assigned in a static initializer.
 */
package app.resid;

public abstract class LayoutIds {
    public static final int
            layoutCertMenu;
    static {
        layoutCertMenu = 2130968865;
    }
}
