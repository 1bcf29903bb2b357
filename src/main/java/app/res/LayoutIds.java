/*
 * Holds one public compile-time integer constant, layoutId.
 */
package app.res;

public final class LayoutIds {
    public static final int layoutId = 2130968616;
}
