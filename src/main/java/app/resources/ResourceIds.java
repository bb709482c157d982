/*
 * Holds a single static integer identifier constant in an abstract class.
 */
package app.resources;

public abstract class ResourceIds {
    public static final int nosaveonapp_appbar_title = 2131296405;
}
