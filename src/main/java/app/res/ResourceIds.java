package app.res;

public final class ResourceIds {
    // Raw resource ID; it must match the generated resource table.
    public static final int dialog_animation = 2131493211;
}
