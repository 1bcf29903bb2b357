package app;

import android.support.v4.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * FileProvider keeps the folders of its roots from their first use, and each Robolectric test has
 * folders of its own: forget them before a test shares files.
 */
public final class FileProviderRoots {

    public static void forget() {
        try {
            // This reads FileProvider's private static cache by name. If the field is renamed,
            // every caller fails with an AssertionError.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
