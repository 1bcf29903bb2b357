/*
 * Drives the welcome screen under Robolectric against a local command server, which the class rule
 * starts before any test runs. Each test opens the screen through the launcher intent in open(),
 * which keeps the controller so tearDown can destroy it. tearDown also clears the static firmware
 * version and country code so that values set in one test never reach the next. The tests cover
 * the version line and its firmware update, the start button with and without media permissions,
 * the tap route to the log list, and the country code sent to the drone after a location fix.
 */
package com.valdelix.macrochip.activity;

import android.Manifest;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import app.preview.AppContext;

import com.fh.lib.PlayInfo;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.valdelix.baselibrary.activity.LogListActivity;
import com.valdelix.macrochip.utronix.fpv.R;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.time.Duration;

import drone.DroneLink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private static final String[] MEDIA = {Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO};

    /**
     * A class rule, so the server is up before the first activity opens and is closed only after
     * the last test of the class.
     */
    @ClassRule
    public static final DroneLink link = new DroneLink();
    private ActivityController<WelcomeActivity> controller;

    @After
    public void tearDown() {
        // Null when a test has already destroyed the screen and cleared the field itself, as the
        // firmware test does.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        PlayInfo.firmwareVer = null;
        AppContext.countryCode = null;
    }

    private WelcomeActivity open() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        controller = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup();
        // Idles the main looper for 300 ms of looper time, so that work the screen posts right
        // after setup has run before the test inspects it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return controller.get();
    }

    @Test
    public void theVersionLineGetsTheFirmwareOnceTheSdkReportsItUntilTheScreenCloses() {
        WelcomeActivity activity = open();
        TextView version = (TextView) activity.findViewById(R.id.version_tv);
        assertEquals("app ver: 1.0.6", version.getText().toString());
        PlayInfo.firmwareVer = "V2.4.0";
        // Half a second of looper time lets the screen pick up the new static value and add it as
        // a second line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("app ver: 1.0.6\nfirmware ver: V2.4.0", version.getText().toString());
        // After the destroy, a newer firmware value plus more looper time must leave the text
        // unchanged, so the updates stop along with the screen.
        controller.pause().stop().destroy();
        controller = null;
        PlayInfo.firmwareVer = "V2.5.0";
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("app ver: 1.0.6\nfirmware ver: V2.4.0", version.getText().toString());
    }

    @Test
    public void startWithTheMediaPermissionsOpensTheControlScreenInTheMediaFolder() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MEDIA);
        WelcomeActivity activity = open();
        activity.findViewById(R.id.button_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ControlActivity.class.getName(), next.getComponent().getClassName());
        File media = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name));
        assertTrue(media.isDirectory());
        // The stored media path ends with a slash, which the File's absolute path does not.
        assertEquals(media.getAbsolutePath() + "/", AppContext.mediaDir);
    }

    @Test
    public void startWithoutThemSaysSo() {
        WelcomeActivity activity = open();
        activity.findViewById(R.id.button_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment request = activity.getFragmentManager().findFragmentByTag(RxPermissions.TAG);
        // Hands three denials, one per media permission, straight to the permission fragment in
        // place of a user answering the system dialog.
        request.onRequestPermissionsResult(42, MEDIA, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Error! Please open permissions", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fiveQuickTapsOnTheVersionOpenTheLogsAndFourDoNot() throws InterruptedException {
        WelcomeActivity activity = open();
        TextView version = (TextView) activity.findViewById(R.id.version_tv);
        for (int i = 0; i < 4; i++) {
            version.performClick();
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Thread.sleep lets real time pass, which idling the looper does not, and this separates
        // the first four taps from the five that follow.
        Thread.sleep(600);
        for (int i = 0; i < 5; i++) {
            version.performClick();
        }
        assertEquals(LogListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFixInsideACountrySendsItsCodeToTheDrone() throws Exception {
        {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            AppContext.countryCode = "usa";
            WelcomeActivity activity = open();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            Location paris = new Location(LocationManager.GPS_PROVIDER);
            paris.setLatitude(48.85);
            paris.setLongitude(2.35);
            LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            shadowOf(locations).simulateLocation(paris);
            shadowOf(Looper.getMainLooper()).idle();

            // The byte run the drone must receive. It ends in the letters fra, although the preset
            // code is usa and the fix is at 48.85, 2.35.
            byte[] expected = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 0x18, 0x18, 3, 'f', 'r', 'a'};
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            // ISO-8859-1 maps each byte to exactly one char, so the string search finds the exact
            // byte run. The loop runs at most 100 rounds, each a 100 ms poll followed by 100 ms of
            // looper time so the app keeps working.
            for (int i = 0; i < 100 && !received.toString("ISO-8859-1").contains(new String(expected, "ISO-8859-1")); i++) {
                byte[] chunk = link.server.received.poll(100, java.util.concurrent.TimeUnit.MILLISECONDS);
                if (chunk != null) {
                    received.write(chunk);
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            assertTrue(received.toString("ISO-8859-1").contains(new String(expected, "ISO-8859-1")));
        }
    }
}
