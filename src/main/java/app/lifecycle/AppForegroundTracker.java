/*
 * Tracks the app's activities through Android lifecycle callbacks. It keeps a list of activities
 * that were created and not yet destroyed, and a count of starts minus stops. When a stop brings
 * the count to zero, it logs, closes the binary log and posts message 1700001 to the handler,
 * delayed by ConfigureInfo.exitAppDelayed. Any later start removes that message before it fires.
 * With a null handler, only the logging and counting happen.
 */
package app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.utils.BinaryLogFile;
import com.valdelix.baselibrary.utils.FileLogger;

import java.util.ArrayList;
import java.util.List;

public class AppForegroundTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Started-minus-stopped count. Zero means no activity of the app is currently started.
     */
    private int activityCount = 0;
    /**
     * Returned as is by getActivities, so callers see later additions and removals.
     */
    private List<Activity> activities;
    private Handler handler;

    public AppForegroundTracker(Handler handler) {
        this.handler = handler;
        activities = new ArrayList<>();
    }

    public List<Activity> getActivities() {
        return activities;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        FileLogger.log("activityStarted:" + activity.getClass().getName());
        activityCount++;
        if (handler != null) {
            // Cancel the pending delayed-exit message
            handler.removeMessages(1700001);
        }

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        FileLogger.log("activityStopped:" + activity.getClass().getName());
        activityCount--;
        // Moving between activities does not reach zero, because Android starts the new activity
        // before it stops the old one (the count goes 1 to 2 to 1). Only leaving the whole app
        // reaches zero.
        if (activityCount == 0) {
            FileLogger.log("----Backstage----");
            BinaryLogFile.close();
            if (handler != null) {
                // Schedule the delayed-exit message once the app is in the background
                handler.sendEmptyMessageDelayed(1700001, ConfigureInfo.exitAppDelayed);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }
}
