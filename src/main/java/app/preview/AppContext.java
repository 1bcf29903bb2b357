package app.preview;

import android.app.Application;
import android.content.Context;

/**
 * The application: its instance, its Context and the media folder that photos and videos go to.
 */
public class AppContext extends Application {

    private static AppContext instance;
    private static Context context;

    /** The folder of the app's photos and videos. */
    public static String mediaDir;

    public static AppContext getInstance() {
        return instance;
    }

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
    }
}
