package app.res;

public final class ResourceIds {
    public static final int dialog_animation;

    static {
        // Raw resource ID assigned once at class load; it must match the generated resource table.
        dialog_animation = 2131493211;
    }
}
