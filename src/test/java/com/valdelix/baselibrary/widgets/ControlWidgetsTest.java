/*
 * Robolectric tests for the stick widgets and the tilt binding. lay gives a view an exact size at
 * the origin, and touch sends one MotionEvent at a point, so each test drives a widget the way a
 * finger would and reads its values. The rocker helper sets both axes to 255 with centring on, so
 * rest reads 127 and the edge reads 254. Timed behaviour, such as held trim buttons and path
 * replay, is advanced by moving the main looper's clock.
 */
package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valdelix.baselibrary.utils.SensorRockerController;
import com.valdelix.macrochip.utronix.fpv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ControlWidgetsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static void lay(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same uptime, and meta state is 0; each call is a
        // separate single-pointer event.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private RockerView rocker() {
        return rocker(200);
    }

    /**
     * declaredSize only sets the layout params, and the view is always laid out at 200x200, so the
     * first test checks that a fixed size and MATCH_PARENT behave the same.
     */
    private RockerView rocker(int declaredSize) {
        RockerView rocker = new RockerView(context, null);
        rocker.setMaxX(255);
        rocker.setMaxY(255);
        rocker.setCentre(true);
        rocker.setLayoutParams(new ViewGroup.LayoutParams(declaredSize, declaredSize));
        lay(rocker, 200, 200);
        return rocker;
    }

    @Test
    public void rockerDraggedToTheEdgeGivesItsEdgeValueThenSpringsBack() {
        for (int declaredSize : new int[]{200, ViewGroup.LayoutParams.MATCH_PARENT}) {
            RockerView rocker = rocker(declaredSize);
            assertEquals(127f, rocker.getXV(), 0f);
            // Down at the centre (100,100), then a move 300 px right, far past the edge: X clamps
            // at 254 while Y stays at 127.
            touch(rocker, MotionEvent.ACTION_DOWN, 100, 100);
            touch(rocker, MotionEvent.ACTION_MOVE, 400, 100);
            assertEquals(254f, rocker.getXV(), 0f);
            assertEquals(127f, rocker.getYV(), 0f);
            // y = -300 is above the view, and Y reads 254, so an upward drag gives the high value.
            touch(rocker, MotionEvent.ACTION_MOVE, 100, -300);
            assertEquals(254f, rocker.getYV(), 0f);
            // Release returns both axes to 127 because centring is on.
            touch(rocker, MotionEvent.ACTION_UP, 100, -300);
            assertEquals(127f, rocker.getXV(), 0f);
            assertEquals(127f, rocker.getYV(), 0f);
        }
    }

    @Test
    public void aGroupsRockerJumpsUnderTheFingerDragsFromItsCentreAndGoesBackOnRelease() {
        RockerGroupView group = new RockerGroupView(context, null);
        PositionedRockerView positioned = new PositionedRockerView(context, null);
        FrameLayout.LayoutParams rest = new FrameLayout.LayoutParams(200, 200, Gravity.BOTTOM | Gravity.RIGHT);
        rest.rightMargin = 20;
        // In the group the rocker rests centred; in the positioned view it rests bottom-right with
        // a 20 px right margin, which the test checks again after release.
        group.addView(new RockerView(context, null), new FrameLayout.LayoutParams(200, 200, Gravity.CENTER));
        positioned.addView(new RockerView(context, null), rest);
        // Called by hand because these views are built in code and never inflated.
        group.onFinishInflate();
        positioned.onFinishInflate();
        group.setTouch(true);
        positioned.setTouch(true);
        for (FrameLayout view : new FrameLayout[]{group, positioned}) {
            lay(view, 400, 400);
            // (50,60) is away from both resting rockers; a 300 px move right still reaches 254, so
            // each rocker moved under the finger and measured the drag from there.
            touch(view, MotionEvent.ACTION_DOWN, 50, 60);
            touch(view, MotionEvent.ACTION_MOVE, 350, 60);
        }
        assertEquals(254f, group.getXV(), 0f);
        assertEquals(254f, positioned.getXV(), 0f);
        for (FrameLayout view : new FrameLayout[]{group, positioned}) {
            touch(view, MotionEvent.ACTION_UP, 350, 60);
        }
        assertEquals(127f, group.getXV(), 0f);
        // After release, the child's layout params are back to their resting gravity and margin.
        FrameLayout.LayoutParams back = (FrameLayout.LayoutParams) positioned.getChildAt(0).getLayoutParams();
        assertEquals(Gravity.BOTTOM | Gravity.RIGHT, back.gravity);
        assertEquals(20, back.rightMargin);
    }

    @Test
    public void trimStepsByTapAndHoldWithinItsRange() {
        TrimView trim = new TrimView(context, null);
        lay(trim, 400, 60);
        // A fresh trim starts at 16, and each tap steps it by one: 16 to 17, then down twice to
        // 15.
        assertEquals(16, trim.getPosition());
        View increase = trim.findViewById(R.id.trim_increase);
        View decrease = trim.findViewById(R.id.trim_decrease);
        increase.performClick();
        assertEquals(17, trim.getPosition());
        decrease.performClick();
        decrease.performClick();
        assertEquals(15, trim.getPosition());

        // A long click repeats steps while the button is held; 10 s of looper time reaches the
        // maximum and stops there.
        increase.performLongClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(trim.getMax(), trim.getPosition());
        touch(increase, MotionEvent.ACTION_UP, 1, 1);
        // Holding decrease for 1000 ms steps it down six times before the up event. A further 2 s
        // changes nothing, so release stops the repeat, and the result is max - 6.
        decrease.performLongClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        touch(decrease, MotionEvent.ACTION_UP, 1, 1);
        int held = trim.getPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(held, trim.getPosition());
        assertEquals(trim.getMax() - 6, held);
    }

    @Test
    public void aDrawnPathIsReplayedIntoStickValuesThenCentres() {
        TrackView track = new TrackView(context, null);
        lay(track, 400, 400);
        // A 100 px drag right from the centre is replayed after release; the loop advances the
        // looper in 10 ms steps, for up to 500 ms, until X leaves 127.
        touch(track, MotionEvent.ACTION_DOWN, 200, 200);
        touch(track, MotionEvent.ACTION_MOVE, 300, 200);
        touch(track, MotionEvent.ACTION_UP, 300, 200);
        for (int i = 0; i < 50 && track.getXV() == 127f; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertEquals(127f + 44, track.getXV(), 0f);
        assertEquals(127f, track.getYV(), 0f);
        // A new path drawn during the replay is replayed alone, at one point every 40 ms.
        touch(track, MotionEvent.ACTION_DOWN, 300, 100);
        touch(track, MotionEvent.ACTION_MOVE, 100, 100);
        touch(track, MotionEvent.ACTION_UP, 100, 100);
        // 600 ms lets the second path, from x 300 to 100, play out to its end at 127 - 44, the
        // mirror of the first path.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(127f - 44, track.getXV(), 0f);
        assertEquals(127f, track.getYV(), 0f);
        // Once the replay ends, the stick returns to the centre.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(127f, track.getXV(), 0f);
    }

    @Test
    public void tiltMovesTheBoundStick() {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // The gravity sensor is registered before binding, so the controller has a sensor to
        // listen to.
        Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
        shadowOf(sensors).addSensor(gravity);
        RockerView rocker = rocker();
        new SensorRockerController(context).bindRocker(rocker);
        // Gravity is 9 on Y and 0 on X, so X stays at about 127 and Y goes to about 0, each within
        // 1.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(gravity).setValues(new float[]{0f, 9f, 0f}).build());
        assertEquals(127f, rocker.getXV(), 1f);
        assertEquals(0f, rocker.getYV(), 1f);
    }
}
