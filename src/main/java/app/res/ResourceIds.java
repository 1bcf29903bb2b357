package app.res;

public final class ResourceIds {
    public static final int resourceId;

    static {
        // Raw resource ID assigned once at class load; it must match the generated resource table.
        resourceId = 2131493211;
    }
}
