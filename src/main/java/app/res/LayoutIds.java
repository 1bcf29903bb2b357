package app.res;

public final class LayoutIds {
    public static final int layoutId;

    static {
        // Resource ID kept as a raw integer, so it must match the generated resource table.
        layoutId = 2130968616;
    }
}
