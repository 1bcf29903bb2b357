/*
 * Remote-control screen for a drone. On-screen sticks, trims, mode buttons, tilt, voice, hand
 * gestures and object tracking all write into fields of this activity, and a background thread
 * reads those fields and sends a control packet through MyApplication.sendCommand at a fixed rate.
 * startControlThread chooses between the 11-byte packet every 25 ms and the 20-byte packet every
 * 50 ms using MyApplication.frameSeen. initViews uses the same flag to set the stick range, so the
 * two must agree. Timed actions go through uiHandler on the main thread, and video frames feed the
 * hand detector and tracker, whose results come back as handler messages.
 */
package com.valdelix.macrochip.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.lifecycle.ByteDataListener;
import app.lifecycle.ReadyListener;
import app.lifecycle.SimpleCallback;
import app.lifecycle.StateListener;
import app.lifecycle.TaskCallback;
import app.resolution.VideoRecorder;
import app.preview.AppContext;
import app.preview.PreviewActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fh.lib.Define;
import com.fh.lib.PlayInfo;
import com.bravetra.activity.MediaActivity;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.valdelix.baselibrary.model.MediaPixel;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.DebugLog;
import com.valdelix.baselibrary.utils.DensityUtil;
import com.valdelix.baselibrary.utils.SensorRockerController;
import com.valdelix.baselibrary.utils.SoundPlayer;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.baselibrary.widgets.RockerView;
import com.valdelix.baselibrary.widgets.TrackView;
import com.valdelix.baselibrary.widgets.TrimView;
import com.valdelix.baselibrary.widgets.VerticalTrimView;
import com.valdelix.macrochip.MyApplication;
import com.valdelix.macrochip.control.DetectorHandTracker;
import com.valdelix.macrochip.control.DroneController;
import com.valdelix.macrochip.control.FrameDecoder;
import com.valdelix.macrochip.mode.TrackResultBean;
import com.valdelix.macrochip.mode.VoiceEnum;
import com.valdelix.macrochip.sdk.JNIManage;
import com.valdelix.macrochip.support.VoiceRecognizer;
import com.valdelix.macrochip.utronix.fpv.R;
import com.valdelix.macrochip.widget.RectSelectView;
import com.valdelix.macrochip.widget.VideoRecordView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ControlActivity extends PreviewActivity implements View.OnClickListener, ByteDataListener, VoiceRecognizer.VoiceListener {

    @BindView(R.id.button_back)
    CustomButton buttonBack;
    @BindView(R.id.button_photo)
    CustomButton buttonPhoto;
    @BindView(R.id.button_reco)
    CustomButton buttonReco;
    @BindView(R.id.button_album)
    CustomButton buttonAlbum;
    @BindView(R.id.button_speed)
    CustomButton buttonSpeed;
    @BindView(R.id.button_hidemore)
    CustomButton buttonHidemore;
    @BindView(R.id.button_hide)
    CustomButton buttonHide;
    @BindView(R.id.button_atmospheric)
    CustomButton buttonAtmospheric;
    @BindView(R.id.button_switch_video)
    CustomButton buttonSwitchVideo;
    @BindView(R.id.button_g)
    CustomButton buttonG;
    @BindView(R.id.button_tofly)
    CustomButton buttonTofly;
    @BindView(R.id.button_toland)
    CustomButton buttonToland;
    @BindView(R.id.button_stop)
    CustomButton buttonStop;
    @BindView(R.id.button_guiji)
    CustomButton buttonGuiji;
    @BindView(R.id.button_rev)
    CustomButton buttonRev;
    @BindView(R.id.button_3d)
    CustomButton button3d;
    @BindView(R.id.button_nohead)
    CustomButton buttonNohead;
    @BindView(R.id.button_g_right)
    CustomButton buttonGRight;
    @BindView(R.id.track_btn)
    CustomButton trackBtn;
    @BindView(R.id.track_go_btn)
    CustomButton trackGoBtn;
    @BindView(R.id.detector_hand_btn)
    CustomButton detectorHandBtn;
    @BindView(R.id.music_btn)
    CustomButton musicBtn;
    @BindView(R.id.button_audio)
    CustomButton audioBtn;
    @BindView(R.id.camera_switch_btn)
    CustomButton cameraSwitchBtn;
    @BindView(R.id.trim_left)
    TrimView trimLeft;
    @BindView(R.id.trim_right)
    TrimView trimRight;
    @BindView(R.id.trim_side)
    VerticalTrimView trimSide;
    @BindView(R.id.rocker_left)
    RockerView rockerLeft;
    @BindView(R.id.rocker_right)
    RockerView rockerRight;
    @BindView(R.id.track_fly_tv)
    TrackView trackFlyTv;
    @BindView(R.id.more_bg_view)
    View moreBgView;
    @BindView(R.id.hint_text)
    TextView hintText;
    @BindView(R.id.imageBg)
    ImageView imageBg;
    @BindView(R.id.progressBar1)
    ProgressBar progressBar1;
    @BindView(R.id.video_time_chronometer)
    Chronometer videoTimeChronometer;
    @BindView(R.id.hand_count_down_tv)
    TextView handCountDownTv;
    /**
     * Time in milliseconds of the last accepted photo. takePhoto compares against it to drop
     * requests that come less than 600 ms apart.
     */
    private long lastPhotoTime;
    /**
     * Tilt helper created in initViews. button_g binds the right rocker to it, and turning G off
     * or onDestroy unregisters it.
     */
    private SensorRockerController sensorHelper;
    /**
     * 0 or 1, toggled by button_nohead. It is sent as bit 4 of byte 9 in the 11-byte packet and as
     * bit 0 of byte 7 in the 20-byte packet.
     */
    private int headlessMode;
    /**
     * One-second pulse set by button_g_right and cleared by message 6. It is sent as bit 6 of byte
     * 6 in the 11-byte packet and bit 2 of byte 6 in the 20-byte packet.
     */
    private int gRightFlag;

    /**
     * When true, both control threads take the right-hand stick values from trackFlyTv instead of
     * rockerRight. Only button_guiji changes it.
     */
    private boolean trajectoryMode = false;

    /**
     * Each of these is null when not running. startControlThread creates only the one matching
     * MyApplication.frameSeen, and every stop path calls quit and then sets the field to null, so
     * a null check means "no sender of that kind".
     */
    private BasicControlThread basicThread;
    private ExtendedControlThread extendedThread;

    /**
     * Created on the first granted audio permission and reused afterwards. onDestroy detaches its
     * listener and stops its search.
     */
    private VoiceRecognizer voiceRecognizer;

    /**
     * Number of send cycles since videoTrigger was set. When it passes 10, message 5 ends the
     * pulse, and it resets to 0 whenever the trigger is off.
     */
    private int recordCounter = 0;
    /**
     * 1 while the switch-video pulse is active, otherwise 0. It goes out as bit 2 of byte 9 in the
     * 11-byte packet or bit 3 of byte 6 in the 20-byte packet.
     */
    private int recordingState;
    /**
     * 0, 1 or 2, cycled by button_speed. adjustCurve scales deflection by 0.7, 0.8 or 1.0, and the
     * 11-byte packet sends the level in the low bits of byte 9. Starting tracking or trajectory
     * mode forces it to 0.
     */
    private int speedLevel;

    /**
     * Set by a control thread when the right stick is pushed far while buttonSwitchVideo is armed.
     * The same thread clears it after the 11-cycle pulse.
     */
    private boolean videoTrigger = false;

    /**
     * Ratio of the 1280-pixel video width to the screen width. 0 means not yet computed; it is
     * filled in on first use by track_btn or a rectangle selection. Example: on a 1920-wide screen
     * it is 1280/1920, about 0.667.
     */
    private double scaleX = 0;

    /**
     * Ratio of the 720-pixel video height to the screen height, computed together with scaleX.
     * Screen values are multiplied by it to get video values, and video values are divided by it
     * to get screen values.
     */
    private double scaleY = 0;

    /**
     * Null while hand detection is off. detector_hand_btn creates and starts it, or quits it and
     * sets it back to null.
     */
    private DetectorHandTracker detectorHand;

    /**
     * Sliding window of recent tracking results that TRACK_RESULT_MSG averages. It holds at most
     * three entries and is cleared on target loss, on a new selection and by both clean-up
     * messages.
     */
    private List<TrackResultBean> trackResults = new ArrayList<>();

    /**
     * Selection and follow overlay, created only in initTracking and inserted into rootLayout
     * above the video.
     */
    private RectSelectView trackOverlay;

    /**
     * Null while tracking is off. The stream and YUV callbacks push frames into it, and rectangle
     * selections configure it.
     */
    private FrameDecoder trackSender;

    /**
     * True while the drone follows the tracked target. A control thread then takes pitch, roll and
     * throttle from followController for each stick axis the user leaves at its centre value.
     */
    private boolean trackFollowing = false;

    /**
     * Created and started together with trackSender, and quit with it. The TRACK_RESULT_MSG
     * handler feeds it averaged box data, and target loss or CLOSE_FOLLOW resets it.
     */
    private DroneController followController;

    /**
     * Panel added over rootLayout in onCreate. music_btn shows it and hides contentView; its close
     * listener reverses both.
     */
    private VideoRecordView musicPanel;

    /**
     * Edge-detection state for the key bits in command 215 of onDataReceived. It becomes true on a
     * record-bit press and is consumed on release.
     */
    private boolean recordKeyPressed = false;
    /**
     * Starts false, so a photo bit that is already 1 when the first 215 message arrives does not
     * take a photo until the bit has been seen at 0.
     */
    private boolean photoKeyReleased = false;

    /**
     * Applies the speed curve to a stick byte, then shifts it by the trim and clamps the result to
     * 0..255. Trim 16 is neutral and each step moves the value by 2. Example: stick 200 at speed
     * level 2 stays 200; trim 20 adds (20-16)*2 = 8 for 208, and trim 10 subtracts 12 for 188.
     */
    private int trimAdjust(byte stick, int trim) {
        int value = adjustCurve(stick);
        if (trim > 16) {
            value = value + (trim - 16) * 2;
            if (value > 255) {
                value = 255;
            }
        } else {
            value = value - (16 - trim) * 2;
            if (value < 0) {
                value = 0;
            }
        }
        return value;
    }

    // 11-byte control packet, sent every 25 ms
    private class BasicControlThread extends Thread {

        /**
         * Cleared by quit. The loop checks it once per cycle, and interrupt wakes the 25 ms sleep
         * so the thread ends at the next check instead of sending another full cycle.
         */
        private boolean running = true;

        public void quit() {
            running = false;
            interrupt();
        }

        @Override
        public void run() {
            // Each cycle builds a fresh packet from the current UI, trim and follow state, so
            // every byte reflects the values read at send time.
            while (running) {
                int sum = 0;
                // Layout: byte 0 is the header, 1 is the fixed 0x08, 2 is left Y, 3 is left X, 4
                // is right Y, 5 is right X, 6 is the left trim plus flag bits, 7 is the side trim,
                // 8 is the right trim, 9 holds the speed and command bits, and 10 is the checksum.
                byte[] data = new byte[11];
                data[0] = (byte) 0xff;
                data[1] = (byte) 0x08;
                // The checksum adds bytes 1 through 9 as signed values into an int; the header
                // byte 0 is not included.
                sum += data[1];

                // 63.0 is the centre of the 0..127 stick range. Tracking pitch replaces the left
                // stick only while following is active and the user is not moving that axis. The
                // result is doubled to fill 0..254, and a null controller sends 127, which is
                // centre.
                if (trackFollowing && rockerLeft.getYV() == 63.0F) {
                    data[2] = (byte) (followController == null ? 127 : (0x7f - followController.getPitchValue()) * 2);
                } else {
                    data[2] = (byte) (rockerLeft.getYV() * 2);
                }
                sum += data[2];

                if (MyApplication.isSupportedFirmware()) {
                    // On supported firmware the left X axis is mirrored as max minus value, so
                    // with the 127 range a value of 0 is sent as 127 and 127 as 0.
                    data[3] = (byte) (rockerLeft.getMaxX() - rockerLeft.getXV());
                } else {
                    data[3] = (byte) rockerLeft.getXV();
                }
                sum += data[3];

                if (trackFollowing && rockerRight.getYV() == 63.0F) {
                    // A null controller sends 63, the centre of the 0..127 range. Otherwise the
                    // controller's roll is mirrored as 127 minus that value.
                    data[4] = (byte) (followController == null ? 63 : (127 - followController.getRollValue()));
                } else {
                    if (trajectoryMode) {
                        // Right Y is always sent mirrored against its maximum, from trackFlyTv in
                        // trajectory mode and from rockerRight otherwise.
                        data[4] = (byte) (trackFlyTv.getMaxY() - trackFlyTv.getYV());
                    } else {
                        data[4] = (byte) (rockerRight.getMaxY() - rockerRight.getYV());
                    }
                }
                sum += data[4];

                // Right X is mirrored only on supported firmware, the same way as left X above.
                if (MyApplication.isSupportedFirmware()) {
                    if (trajectoryMode) {
                        data[5] = (byte) (trackFlyTv.getMaxX() - trackFlyTv.getXV());
                    } else {
                        data[5] = (byte) (rockerRight.getMaxX() - rockerRight.getXV());
                    }
                } else {
                    if (trajectoryMode) {
                        data[5] = (byte) (trackFlyTv.getXV());
                    } else {
                        data[5] = (byte) (rockerRight.getXV());
                    }
                }
                sum += data[5];

                // A far push means right Y or right X at or above 0x60 (96) or at or below 0x20
                // (32) on the 0..127 scale. If switch-video is armed, it starts the recording
                // pulse.
                if ((data[4] >= 0x60 || data[4] <= 0x20) || (data[5] >= 0x60 || data[5] <= 0x20)) {
                    if ((Boolean) buttonSwitchVideo.getTag()) {
                        videoTrigger = true;
                    }
                }

                // The pulse keeps recordingState at 1 for 11 cycles, about 275 ms at 25 ms per
                // cycle. It then asks the UI thread through message 5 to disarm the switch-video
                // button.
                if (videoTrigger) {
                    recordingState = 1;
                    recordCounter++;
                    if (recordCounter > 10) {
                        uiHandler.sendEmptyMessage(5);
                        videoTrigger = false;
                    }
                } else {
                    recordingState = 0;
                    recordCounter = 0;
                }

                // On supported firmware the throttle trim is sent inverted, as 0x20 minus the
                // position. When following, the controller's throttle is used instead; a null
                // controller falls back to 0x10, taken here as the trim midpoint.
                if (MyApplication.isSupportedFirmware()) {
                    if (trackFollowing) {
                        data[6] = (byte) (0x20 - (followController == null ? 0x10 : followController.getThrottle()));
                    } else {
                        data[6] = (byte) (0x20 - trimLeft.getPosition());
                    }
                } else {
                    if (trackFollowing) {
                        data[6] = (byte) (followController == null ? 0x10 : followController.getThrottle());
                    } else {
                        data[6] = (byte) (trimLeft.getPosition());
                    }
                }

                // Bit 7 follows the atmospheric button and bit 6 carries gRightFlag; the trim
                // value occupies the lower bits.
                if ((Boolean) buttonAtmospheric.getTag()) {
                    data[6] |= (0x01 << 7);
                } else {
                    data[6] &= (~(0x01 << 7));
                }
                data[6] |= (gRightFlag << 6);
                sum += data[6];
                // The side trim is sent mirrored against its maximum.
                data[7] = (byte) (trimSide.getMax() - trimSide.getPosition());
                sum += data[7];

                data[8] = (byte) (trimRight.getPosition());
                sum += data[8];
                // Byte 9 holds the speed level in bits 0-1, the recording pulse in bit 2, headless
                // in bit 4, stop in bit 5, take-off in bit 6 and landing in bit 7.
                data[9] = (byte) (speedLevel);
                data[9] |= (recordingState << 2);
                data[9] |= (headlessMode << 4);
                data[9] |= (stopFlag << 5);
                data[9] |= (toFlyFlag << 6);
                data[9] |= (toLandFlag << 7);

                sum += data[9];
                //数据校验
                data[10] = (byte) (~((byte) sum));

                MyApplication.getInstance().sendCommand(data);
                try {
                    // An interrupt from quit ends the sleep early. The exception is only logged,
                    // and the loop condition then stops the thread.
                    Thread.sleep(25);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * One-shot command flags. A button or voice command sets each to 1, and a delayed handler
     * message (2005, 2006 or 2007) clears it about 1 s later, so every packet sent during that
     * second repeats the command.
     */
    private int toFlyFlag;
    private int toLandFlag;
    private int stopFlag;

    // 20-byte control packet with XOR checksum over bytes 2..19, sent every 50 ms
    private class ExtendedControlThread extends Thread {
        /**
         * Same stop rule as the 11-byte sender: quit clears this flag and interrupt wakes the 50
         * ms sleep.
         */
        private boolean running = true;

        public void quit() {
            running = false;
            interrupt();
        }

        @Override
        public void run() {
            while (running) {
                // Layout: byte 0 is the header 102, 1 is the length 20, 2 is right X, 3 is right
                // Y, 4 is left Y, 5 is left X, 6 and 7 are flag bits, 8-17 are zero, 18 is the XOR
                // checksum and 19 is the tail 0x99.
                byte[] data = new byte[20];
                data[0] = 102;
                data[1] = 20;

                if (trajectoryMode) {
                    // Near-centre values snap to 128 through toStickValue before the trim is
                    // applied further down.
                    data[2] = (byte) toStickValue(trackFlyTv.getXV());
                } else {
                    data[2] = (byte) toStickValue(rockerRight.getXV());
                }

                // 127 is the centre for the 255-range sticks used with the 20-byte packet. Roll
                // from the follow controller (0..127) is doubled and mirrored as 255 minus that.
                if (trackFollowing && rockerRight.getYV() == 127.0F) {
                    data[3] = (byte) (followController == null ? 127 : (255 - followController.getRollValue() * 2));
                } else {
                    if (trajectoryMode) {
                        // The trajectory Y value is taken as it is, without the centre snap used
                        // for the rocker.
                        data[3] = (byte) trackFlyTv.getYV();
                    } else {
                        data[3] = (byte) toStickValue(rockerRight.getYV());
                    }
                    // The side trim is applied only to the user or trajectory value. When
                    // following, the controller's roll is sent without trim or speed scaling.
                    data[3] = (byte) trimAdjust(data[3], trimSide.getPosition());
                }

                // Left Y only gets the centre snap. It never passes through trimAdjust, so neither
                // the speed level nor any trim changes it.
                data[4] = (byte) toStickValue(rockerLeft.getYV());
                data[5] = (byte) toStickValue(rockerLeft.getXV());

                // This check uses the right-stick values before the trim. Unsigned values at or
                // below 64 or at or above 192 count as a far push.
                if ((64 >= toUnsigned(data[2]) || toUnsigned(data[2]) >= 192
                        || 64 >= toUnsigned(data[3]) || toUnsigned(data[3]) >= 192)
                        && (Boolean) buttonSwitchVideo.getTag()) {
                    videoTrigger = true;
                }

                // At 50 ms per cycle, the 11-cycle pulse lasts about 550 ms before message 5
                // disarms the button.
                if (videoTrigger) {
                    recordingState = 1;
                    recordCounter++;
                    if (recordCounter > 10) {
                        uiHandler.sendEmptyMessage(5);
                        videoTrigger = false;
                    }
                } else {
                    recordingState = 0;
                    recordCounter = 0;
                }

                // The right trim and speed curve are applied to right X only after the far-push
                // check, so the check sees the untrimmed deflection.
                data[2] = (byte) trimAdjust(data[2], trimRight.getPosition());

                if (trackFollowing) {
                    // While following, left X is trimmed by the controller's throttle instead of
                    // the left trim. A null controller uses 16, which trimAdjust treats as no
                    // shift, though the speed curve still applies.
                    data[5] = (byte) trimAdjust(data[5], followController == null ? 16 : followController.getThrottle());
                } else {
                    data[5] = (byte) trimAdjust(data[5], trimLeft.getPosition());
                }

                // Byte 6 holds take-off in bit 0, stop in bit 1, gRightFlag in bit 2 and recording
                // in bit 3. Byte 7 holds headless in bit 0 and atmospheric in bit 1. This packet
                // has no landing bit, so landing requests for this protocol are sent through
                // toFlyFlag by button_toland and the voice DOWN command.
                data[6] |= (toFlyFlag << 0);
                data[6] |= (stopFlag << 1);
                data[6] |= (gRightFlag << 2);
                data[6] |= (recordingState << 3);
                data[7] |= (headlessMode << 0);
                if ((Boolean) buttonAtmospheric.getTag()) {
                    data[7] |= (0x01 << 1);
                } else {
                    data[7] |= (0x00 << 1);
                }

                data[8] = 0;
                data[9] = 0;
                data[10] = 0;
                data[11] = 0;
                data[12] = 0;
                data[13] = 0;
                data[14] = 0;
                data[15] = 0;
                data[16] = 0;
                data[17] = 0;

                // The loop XORs indexes 2 through 19, but 18 and 19 are still zero at this point,
                // so only bytes 2..17 affect the result. Example: if data[2] = 0x80, data[3] =
                // 0x90 and every other byte is zero, the checksum is 0x10.
                int sum = 0;
                for (int i = 2; i < 20; i++) {
                    sum ^= (data[i] & 0xff);
                }
                data[18] = (byte) sum;
                data[19] = (byte) 0x99;

                MyApplication.getInstance().sendCommand(data);
                try {
                    Thread.sleep(50);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads a byte as 0..255. Example: (byte) 200 is stored as -56 and comes back as 200.
     */
    public static int toUnsigned(byte b) {
        return b & 0xFF;
    }

    // snaps values near the centre to 128
    private int toStickValue(float v) {
        // Both bounds are exclusive, so 113 up to 143 snap to 128 while 112 and 144 pass through.
        // Values outside the window are truncated, so 150.7 becomes 150.
        if (144.0F > v && v > 112.0F) {
            return 128;
        }
        return (int) v;
    }

    // scales the deflection around the centre by the speed level
    private int adjustCurve(byte b) {
        // Only the distance from 128 is scaled, so 128 itself never moves. Example at level 0: 200
        // becomes (72 × 0.7) + 128 = 178.4, truncated to 178, and 50 becomes 128 − 78 × 0.7 =
        // 73.4, truncated to 73. Any level other than 0 or 1 uses 1.0.
        float value = toUnsigned(b);
        float k;
        if (speedLevel == 0) {
            k = 0.7f;
        } else if (speedLevel == 1) {
            k = 0.8f;
        } else {
            k = 1.0f;
        }
        if (value > 128) {
            value = (value - 128) * k + 128;
        } else if (value < 128) {
            value = 128 - (128 - value) * k;
        }
        return (int) value;
    }

    @Override
    public void onClick(View v) {
        // Every button registered in initViews and initTracking routes here. Each case changes
        // fields that the control thread reads, starts or stops a worker, or queues a timed
        // handler message that undoes the change.
        switch (v.getId()) {
            case R.id.music_btn:
                contentView.setVisibility(View.GONE);
                musicPanel.setVisibility(View.VISIBLE);
                break;
            case R.id.detector_hand_btn:
                // Hand detection and tracking exclude each other. Turning detection on disables
                // trackBtn, and starting tracking disables detectorHandBtn.
                if (detectorHand == null) {
                    DensityUtil.setViewEnabled(trackBtn, false);
                    detectorHandBtn.setBackgroundResource(R.drawable.ic_detector_hand_on);
                    detectorHand = new DetectorHandTracker(uiHandler);
                    detectorHand.start();
                } else {
                    DensityUtil.setViewEnabled(trackBtn, true);
                    detectorHandBtn.setBackgroundResource(R.drawable.ic_detector_hand_off);
                    detectorHand.quit();
                    detectorHand = null;
                }
                break;
            case R.id.track_go_btn:
                // When follow is turned on, the overlay stops taking touches and hides its box,
                // and setRockersShown(true) starts the sender. When it is turned off,
                // setRockersShown(false) runs while buttonHide's tag is still true, so
                // stopControlThreads leaves the sender running. Frame sending then pauses, and
                // CLEAN_DRAW_TOUCH_ON_MSG resets the overlay after 200 ms.
                trackFollowing = !trackFollowing;
                if (trackFollowing) {
                    trackGoBtn.setBackgroundResource(R.drawable.ic_track_go_on);
                    trackOverlay.setTouch(false);
                    setRockersShown(true);
                    buttonHide.setTag(true);
                    trackOverlay.setShowDrawRect(false);
                } else {
                    trackGoBtn.setBackgroundResource(R.drawable.ic_track_go_off);
                    trackOverlay.setTouch(true);

                    trackOverlay.setShowDrawRect(true);

                    setRockersShown(false);
                    buttonHide.setTag(false);
                    trackSender.setFrameReady(false);
                    uiHandler.sendEmptyMessageDelayed(CLEAN_DRAW_TOUCH_ON_MSG, 200);
                }
                break;
            case R.id.track_btn:
                // The scale is computed once, from the screen size known to AppUtils.
                if (scaleX == 0 || scaleY == 0) {
                    scaleX = (float) 1280 / (float) AppUtils.screenWidth;
                    scaleY = (float) 720 / (float) AppUtils.screenHeight;
                }
                if (trackSender == null) {
                    trackBtn.setTag(true);
                    trackBtn.setBackgroundResource(R.drawable.ic_track_on);
                    buttonSpeed.setImageResource(2131099802);
                    DensityUtil.setViewEnabled(buttonSpeed, false);
                    speedLevel = 0;
                    DensityUtil.setViewEnabled(detectorHandBtn, false);

                    // Default selection box in 1280×720 video coordinates, converted to screen
                    // pixels by dividing by the scale. Example: on a 2560×1440 screen both scales
                    // are 0.5, so the box becomes 400, 240, 2160, 1260.
                    int[] keyRect = new int[]{
                            200,
                            120,
                            1080,
                            630
                    };

                    Rect rect = new Rect();
                    rect.left = (int) (keyRect[0] / scaleX);
                    rect.top = (int) (keyRect[1] / scaleY);
                    rect.right = (int) (keyRect[2] / scaleX);
                    rect.bottom = (int) (keyRect[3] / scaleY);
                    trackOverlay.setShowDrawRect(true);
                    trackOverlay.setDrawRect(rect);
                    trackOverlay.setTouch(true);

                    // Starting tracking creates the frame sender and the follow controller. It
                    // also starts the control thread so steering commands are sent even if the
                    // rockers were hidden.
                    trackSender = new FrameDecoder(uiHandler);
                    trackSender.start();
                    followController = new DroneController();
                    followController.start();

                    // trackBtn's tag is already true here, so when setRockersShown(false) calls
                    // stopControlThreads, the sender just started keeps running while the rockers
                    // are hidden.
                    startControlThread();
                    setRockersShown(false);
                    buttonHide.setTag(false);
                } else {
                    trackBtn.setTag(false);
                    trackBtn.setBackgroundResource(R.drawable.ic_track_off);
                    trackOverlay.setDrawRect(null);
                    trackOverlay.setTouch(false);
                    DensityUtil.setViewEnabled(buttonSpeed, true);
                    DensityUtil.setViewEnabled(detectorHandBtn, true);

                    // Stopping tracking quits both workers and clears following. The ON clean-up
                    // at 200 ms re-enables touch, and the OFF clean-up at 1000 ms disables it
                    // again. Neither stops the sender, because buttonHide's tag is set to true
                    // below before they run.
                    trackSender.quit();
                    trackSender = null;
                    followController.quit();
                    followController = null;
                    trackFollowing = false;
                    uiHandler.sendEmptyMessageDelayed(CLEAN_DRAW_TOUCH_ON_MSG, 200);
                    uiHandler.sendEmptyMessageDelayed(CLEAN_DRAW_TOUCH_OFF_MSG, 1000);

                    setRockersShown(true);
                    buttonHide.setTag(true);
                }
                break;
            case R.id.button_back:
                finish();
                break;

            case R.id.button_photo:
                takePhoto();
                break;

            case R.id.button_reco:
                // The tag holds the recording state. setRecording's callback updates it only when
                // the recorder reports success or completion.
                setRecording(!(Boolean) buttonReco.getTag());
                break;

            case R.id.button_album:
                // Opens the media browser on the media directory and closes this screen.
                startActivity(MediaActivity.createIntent(ControlActivity.this, ControlActivity.class, AppContext.mediaDir));
                finish();
                break;

            case R.id.button_speed:
                // Cycles the level 0 → 1 → 2 → 0, and the button image changes with it.
                if (speedLevel == 0) {
                    speedLevel = 1;
                    buttonSpeed.setImageResource(2131099803);
                } else if (speedLevel == 1) {
                    speedLevel = 2;
                    buttonSpeed.setImageResource(2131099804);
                } else {
                    speedLevel = 0;
                    buttonSpeed.setImageResource(2131099802);
                }
                break;
            case R.id.button_hidemore:
                // moreBgView's visibility decides which way the toggle goes.
                if (DensityUtil.isVisible(moreBgView)) {
                    buttonHidemore.setImageResource(R.drawable.ic_more_off);
                    DensityUtil.hideViews(moreBgView, buttonRev, buttonNohead, buttonGRight, detectorHandBtn, audioBtn, trackBtn);
                } else {
                    buttonHidemore.setImageResource(R.drawable.ic_more_on);
                    DensityUtil.showViews(moreBgView, buttonRev, buttonNohead, buttonGRight);
                }
                break;

            case R.id.button_hide:
                // buttonHide's tag means "rockers shown". Hiding stops the sender only when
                // tracking is off, following the rule in stopControlThreads.
                boolean isRockerShown = !(boolean) buttonHide.getTag();
                buttonHide.setTag(isRockerShown);
                setRockersShown(isRockerShown);
                break;

            case R.id.button_atmospheric:
                // When turned on, the left stick self-centres and starts at mid range, and the
                // take-off, landing, stop, switch-video, G and trajectory buttons appear. When
                // turned off, pending take-off and landing flags are cleared and the left stick
                // drops to 0 without centring.
                boolean isAtmospheric = !(boolean) buttonAtmospheric.getTag();
                buttonAtmospheric.setTag(isAtmospheric);
                if (isAtmospheric) {
                    buttonAtmospheric.setImageResource(R.drawable.ic_atmospheric_on);
                    rockerLeft.setCentre(true);
                    rockerLeft.setXV(rockerLeft.getMaxX() / 2);
                    rockerLeft.setYV(rockerLeft.getMaxY() / 2);
                    rockerLeft.clampOffset();
                    DensityUtil.showViews(buttonStop, buttonTofly, buttonToland, buttonSwitchVideo, buttonG, buttonGuiji);
                } else {
                    buttonAtmospheric.setImageResource(R.drawable.ic_atmospheric_off);
                    toFlyFlag = 0;
                    toLandFlag = 0;
                    rockerLeft.setCentre(false);
                    rockerLeft.setYV(0);
                    rockerLeft.clampOffset();
                    DensityUtil.setInvisible(buttonStop);
                    DensityUtil.hideViews(buttonTofly, buttonToland, buttonSwitchVideo, buttonG, buttonGuiji);
                }
                break;

            case R.id.button_switch_video:
                // Arms switch-video. A control thread fires it on the next far right-stick push,
                // and message 5 disarms it.
                buttonSwitchVideo.setTag(true);
                buttonSwitchVideo.setBackgroundResource(R.drawable.ic_reload_2);
                break;

            case R.id.button_g:
                // Tilt control binds the right rocker to the sensor and turns off manual input and
                // self-centring. If binding fails, the tag stays false and a toast is shown.
                boolean isG = !(boolean) buttonG.getTag();

                if (isG) {
                    boolean bindResult = sensorHelper.bindRocker(rockerRight);
                    if (bindResult) {
                        rockerRight.setCentre(false);
                        rockerRight.setManual(false);
                        buttonG.setTag(true);
                        buttonG.setBackgroundResource(R.drawable.ic_g_on);
                    } else {
                        showToast("device not support SensorManager");
                    }
                } else {
                    buttonG.setBackgroundResource(R.drawable.ic_g_off);
                    rockerRight.setCentre(true);
                    rockerRight.setManual(true);
                    sensorHelper.unregisterSensor();
                    buttonG.setTag(false);
                }
                break;

            case R.id.button_tofly:
                // Starts a 1 s take-off pulse. Message 2005 clears it and re-enables the button.
                toFlyFlag = 1;
                toLandFlag = 0;
                buttonTofly.setEnabled(false);
                buttonTofly.setImageResource(R.drawable.ic_to_fly_on);
                uiHandler.sendEmptyMessageDelayed(2005, 1000);
                break;

            case R.id.button_toland:
                // With the 20-byte packet (frameSeen), landing is sent as the take-off bit and
                // cleared by 2005. Otherwise the landing bit is pulsed and cleared by message
                // 2006.
                if (MyApplication.frameSeen) {
                    toFlyFlag = 1;
                    toLandFlag = 0;
                    buttonToland.setEnabled(false);
                    buttonToland.setImageResource(R.drawable.ic_to_land_on);
                    uiHandler.sendEmptyMessageDelayed(2005, 1000);
                } else {
                    toFlyFlag = 0;
                    toLandFlag = 1;
                    buttonToland.setEnabled(false);
                    buttonToland.setImageResource(R.drawable.ic_to_land_on);
                    uiHandler.sendEmptyMessageDelayed(2006, 1000);
                }
                break;
            case R.id.button_stop:
                // Starts a 1 s stop pulse, which message 2007 clears while re-enabling the button.
                stopFlag = 1;
                buttonStop.setEnabled(false);
                buttonStop.setImageResource(R.drawable.ic_stop_on);
                uiHandler.sendEmptyMessageDelayed(2007, 1000);
                break;
            case R.id.button_guiji:
                // Trajectory mode swaps the right rocker for trackFlyTv and hides the right trim.
                // It forces speed level 0 and disables the speed, atmospheric, G and hide buttons
                // until it is turned off.
                boolean isGuiji = !(boolean) buttonGuiji.getTag();
                if (isGuiji) {
                    trajectoryMode = true;
                    buttonSpeed.setImageResource(2131099802);
                    speedLevel = 0;
                    buttonGuiji.setBackgroundResource(R.drawable.ic_guiji_on);
                    rockerRight.setVisibility(View.INVISIBLE);
                    trackFlyTv.setVisibility(View.VISIBLE);
                    trimRight.setVisibility(View.INVISIBLE);
                    DensityUtil.setViewEnabled(buttonSpeed, false);
                    DensityUtil.setViewEnabled(buttonAtmospheric, false);
                    DensityUtil.setViewEnabled(buttonG, false);
                    DensityUtil.setViewEnabled(buttonHide, false);
                } else {
                    trajectoryMode = false;
                    buttonGuiji.setBackgroundResource(R.drawable.ic_guiji_off);
                    rockerRight.setVisibility(View.VISIBLE);
                    trackFlyTv.setVisibility(View.INVISIBLE);
                    trimRight.setVisibility(View.VISIBLE);
                    DensityUtil.setViewEnabled(buttonSpeed, true);
                    DensityUtil.setViewEnabled(buttonAtmospheric, true);
                    DensityUtil.setViewEnabled(buttonG, true);
                    DensityUtil.setViewEnabled(buttonHide, true);
                }
                buttonGuiji.setTag(isGuiji);
                break;

            case R.id.button_rev:
                // Clicking the more button toggles the options panel closed after this choice.
                buttonHidemore.performClick();
                VideoRecorder.toggleMirrorWithCallback(new StateListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onStop() {

                    }
                });
                break;
            case R.id.button_3d:
                // The freeze toggle's callback picks the icon: the off image when ready and the on
                // image on failure.
                VideoRecorder.toggleFreeze(new ReadyListener() {
                    @Override
                    public void onReady() {
                        button3d.setImageResource(R.drawable.ic_3d_off);
                    }

                    @Override
                    public void onFailed() {
                        button3d.setImageResource(R.drawable.ic_3d_on);
                    }
                });
                break;

            case R.id.button_nohead:
                buttonHidemore.performClick();
                // Toggles headless between 0 and 1; the control thread sends it in the next
                // packet.
                if (headlessMode == 0) {
                    headlessMode = 1;
                    buttonNohead.setBackgroundResource(R.drawable.ic_nohead_selected);
                } else {
                    headlessMode = 0;
                    buttonNohead.setBackgroundResource(R.drawable.ic_nohead);
                }
                break;

            case R.id.button_g_right:
                buttonHidemore.performClick();
                // Starts a 1 s pulse that message 6 clears, re-enabling the button.
                gRightFlag = 1;
                buttonGRight.setEnabled(false);
                uiHandler.sendEmptyMessageDelayed(6, 1000);
                break;

            case R.id.button_audio:
                // Voice control needs RECORD_AUDIO. The tag becomes true only after permission is
                // granted, so a denial or an error leaves voice off.
                final boolean isAudio = !(Boolean) audioBtn.getTag();
                if (isAudio) {
                    new RxPermissions(this).request(Manifest.permission.RECORD_AUDIO)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean value) throws IOException {
                                    if (value) {
                                        if (voiceRecognizer == null) {
                                            voiceRecognizer = new VoiceRecognizer(getApplicationContext());
                                            voiceRecognizer.setListener(ControlActivity.this);
                                        }
                                        voiceRecognizer.resumeWakeupSearch();
                                        hintText.setVisibility(View.VISIBLE);
                                        hintText.setText(R.string.hint_text);
                                        audioBtn.setTag(true);
                                    } else {
                                        Toast.makeText(ControlActivity.this, "Error! Please open permissions", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) {
                                    Toast.makeText(ControlActivity.this, "Error! Please open permissions", Toast.LENGTH_LONG).show();
                                }
                            });
                } else {
                    // Turning voice off puts the right stick back at the centre of its range.
                    hintText.setVisibility(View.GONE);
                    rockerRight.setXV(rockerRight.getMaxX() / 2);
                    rockerRight.setYV(rockerRight.getMaxY() / 2);
                    if (voiceRecognizer != null) {
                        voiceRecognizer.stopSearch();
                    }
                    audioBtn.setTag(false);
                }
                break;
            case R.id.camera_switch_btn:
                /**切换摄像头*/
                restartStream();
                // The icon is chosen from PlayInfo.streamMode after restartStream has run. The
                // button then stays disabled for 5 s until CAMERA_SWITCH_MSG.
                if(PlayInfo.streamMode == 1){
                    cameraSwitchBtn.setBackgroundResource(R.drawable.ic_camera_switch_on);
                }else {
                    cameraSwitchBtn.setBackgroundResource(R.drawable.ic_camera_switch_off);
                }
                DensityUtil.setViewEnabled(cameraSwitchBtn, false);
                uiHandler.sendEmptyMessageDelayed(CAMERA_SWITCH_MSG, 5000);
                break;
            default:
                break;
        }

    }

    /**
     * Starts the sender that matches the protocol: the 20-byte one when MyApplication.frameSeen is
     * true, otherwise the 11-byte one. A sender that already exists is not started again, so
     * repeated calls add no threads.
     */
    private void startControlThread() {
        if (MyApplication.frameSeen) {
            if (extendedThread == null) {
                extendedThread = new ExtendedControlThread();
                extendedThread.start();
            }
        } else {
            if (basicThread == null) {
                basicThread = new BasicControlThread();
                basicThread.start();
            }
        }
    }

    /**
     * True shows the rockers and starts sending; false hides them and stops sending.
     */
    private void setRockersShown(boolean shown) {
        if (shown) {
            buttonHide.setImageResource(R.drawable.ic_rocker_on);
            DensityUtil.showViews(rockerLeft, rockerRight, trimLeft, trimRight);
            DensityUtil.setViewEnabled(buttonAtmospheric, true);
            // Showing the rockers reapplies the atmospheric centring of the left stick and brings
            // back the buttons that mode uses.
            if ((Boolean) buttonAtmospheric.getTag()) {
                rockerLeft.setCentre(true);
                rockerLeft.setXV(rockerLeft.getMaxX() / 2);
                rockerLeft.setYV(rockerLeft.getMaxY() / 2);
                rockerLeft.clampOffset();

                DensityUtil.showViews(buttonTofly, buttonToland, buttonStop, buttonSwitchVideo, buttonG, buttonGuiji, trackGoBtn);
            }
            startControlThread();
        } else {
            buttonHide.setImageResource(R.drawable.ic_rocker_off);
            DensityUtil.hideViews(buttonTofly, buttonToland);
            DensityUtil.setInvisible(rockerLeft, rockerRight, trimLeft, trimRight, buttonStop, buttonSwitchVideo, buttonG, buttonGuiji, trackGoBtn);
            DensityUtil.setViewEnabled(buttonAtmospheric, false);
            // This may leave the sender running, according to the rule in stopControlThreads.
            stopControlThreads();
        }
    }

    private void stopControlThreads() {
        // The senders keep running while tracking is on (trackBtn's tag) or the rockers are shown
        // (buttonHide's tag). Only when both tags are false are both threads quit and cleared.
        if ((Boolean) trackBtn.getTag() || (Boolean) buttonHide.getTag()) {
        } else {
            if (basicThread != null) {
                basicThread.quit();
                basicThread = null;
            }

            if (extendedThread != null) {
                extendedThread.quit();
                extendedThread = null;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control);
        ButterKnife.bind(this);

        // musicPanel must exist before initViews, which sets its close listener.
        musicPanel = new VideoRecordView(this);
        rootLayout.addView(musicPanel);
        musicPanel.setVisibility(View.GONE);
        initViews();
        // The tracking overlay and its listeners are set up only when a drone is present;
        // otherwise trackOverlay stays null.
        if (MyApplication.getInstance().hasDrone()) {
            initTracking();
        }

        // From here on onDataReceived receives commands from the application; onDestroy detaches
        // this listener again.
        MyApplication.getInstance().setDataListener(this);
        // Message 2014 turns on frame callbacks 3 s after creation.
        uiHandler.sendEmptyMessageDelayed(2014, 3000);
    }

    /**
     * Message for the 3-2-1 photo countdown. msg.obj carries the digit to show, and null means
     * "3".
     */
    private static final int PHOTO_COUNT_DOWN_MSG = 180501;

    /**
     * Message that toggles recording through the record button and re-arms hand detection 3 s
     * later.
     */
    private static final int RECORD_TOGGLE_MSG = 180502;

    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                case PHOTO_COUNT_DOWN_MSG:
                    SoundPlayer.playSound(ControlActivity.this, R.raw.countdown);
                    AnimationSet countDownAnimation = new AnimationSet(true);
                    // Each digit shrinks from 18 times its size to normal while fading out over
                    // 900 ms. setFillAfter keeps the faded end state.
                    ScaleAnimation scaleAnimation = new ScaleAnimation(18, 1.0f, 18, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnimation.setDuration(900);
                    countDownAnimation.addAnimation(scaleAnimation);

                    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                    alphaAnimation.setDuration(900);
                    countDownAnimation.addAnimation(alphaAnimation);
                    countDownAnimation.setFillAfter(true);
                    String countdown = msg.obj == null ? "3" : (String) msg.obj;
                    handCountDownTv.setText(countdown);
                    handCountDownTv.startAnimation(countDownAnimation);

                    Message nextMessage = new Message();
                    nextMessage.what = PHOTO_COUNT_DOWN_MSG;
                    // The countdown steps 3 → 2 → 1 one second apart. After "1", or any other
                    // digit, message 2012 takes the photo 1 s later.
                    switch (countdown) {
                        case "3":
                            nextMessage.obj = "2";
                            uiHandler.sendMessageDelayed(nextMessage, 1000);
                            break;
                        case "2":
                            nextMessage.obj = "1";
                            uiHandler.sendMessageDelayed(nextMessage, 1000);
                            break;
                        default:
                            uiHandler.sendEmptyMessageDelayed(2012, 1000);
                            break;
                    }
                    break;
                case RECORD_TOGGLE_MSG:
                    // Recording is toggled through the button's own click path, so its tag and
                    // icon stay consistent.
                    buttonReco.callOnClick();

                    SoundPlayer.playSound(ControlActivity.this, R.raw.video_rec);
                    uiHandler.sendEmptyMessageDelayed(GESTURE_READY_MSG, 3000);
                    break;
                // Takes a photo and flashes the screen white. After 1.2 s, GESTURE_READY_MSG
                // re-arms hand detection.
                case 2012:
                    buttonPhoto.callOnClick();
                    imageBg.setBackgroundColor(Color.WHITE);
                    // The white flash fades from 0.9 to 0 over 800 ms, and imageBg is visible only
                    // while the animation runs.
                    ObjectAnimator flashAnimator = ObjectAnimator.ofFloat(imageBg, "alpha", 0.9f, 0.0f);
                    flashAnimator.setDuration(800);
                    flashAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            imageBg.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            imageBg.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });
                    flashAnimator.start();
                    uiHandler.sendEmptyMessageDelayed(GESTURE_READY_MSG, 1200);
                    break;
                case 2004:
                    // imageBg starts with its tag set to true, so the loading overlay fades out
                    // only once; later 2004 messages do nothing.
                    if ((Boolean) imageBg.getTag()) {
                        imageBg.setTag(false);
                        progressBar1.setVisibility(View.GONE);
                        ObjectAnimator animator1 = ObjectAnimator.ofFloat(imageBg, "alpha", 1.0f, 0.0f);
                        animator1.setDuration(1000);
                        animator1.start();
                    }
                    break;
                case TRACK_RESULT_MSG:
                    // The box is [x, y, w, h] in video pixels. A box with any zero entry is
                    // skipped, but while following it still refreshes the watchdog below.
                    int[] trackedBox = (int[]) msg.obj;
                    if (trackedBox[0] != 0 && trackedBox[1] != 0 && trackedBox[2] != 0 && trackedBox[3] != 0) {
                        Rect rect = new Rect();
                        // Video to screen: divide by the scale. The right and bottom edges are the
                        // left and top edges plus the scaled width and height.
                        rect.left = (int) (trackedBox[0] / scaleX);
                        rect.top = (int) (trackedBox[1] / scaleY);
                        rect.right = rect.left + (int) (trackedBox[2] / scaleX);
                        rect.bottom = rect.top + (int) (trackedBox[3] / scaleY);
                        trackOverlay.setFollowRect(rect);

                        TrackResultBean trackResultBean = new TrackResultBean(JNIManage.getCurrentScaleFactor(), trackedBox);
                        trackResults.add(trackResultBean);
                        // Once three results are stored, their averages are used and the oldest is
                        // dropped, so each later result is averaged with the previous two. Centres
                        // are x + w/2 and y + h/2 with integer division. Example: heights 100, 110
                        // and 120 give avg_h 110.
                        if (trackResults.size() >= 3) {
                            int heightSum = 0;
                            int xSum = 0;
                            int ySum = 0;
                            float sfSum = 0;
                            Iterator iterator = trackResults.iterator();
                            while (iterator.hasNext()) {
                                TrackResultBean result = (TrackResultBean) iterator.next();
                                heightSum += result.getRect()[3];
                                xSum += (result.getRect()[0] + result.getRect()[2] / 2);
                                ySum += (result.getRect()[1] + result.getRect()[3] / 2);
                                sfSum += result.getScaleFactor();
                            }
                            final int avg_h = heightSum / trackResults.size();
                            final int avg_x = xSum / trackResults.size();
                            final int avg_y = ySum / trackResults.size();
                            final float avg_sf = sfSum / trackResults.size();

                            trackResults.remove(0);

                            // The follow button appears only once the window has filled, and is
                            // hidden while fewer than three results exist.
                            trackGoBtn.setVisibility(View.VISIBLE);
                            if (followController != null) {
                                // While following, the averages are passed as target position,
                                // height and scale factor. Otherwise only height and scale factor
                                // are passed, through setExpo and setMeasured.
                                if (trackFollowing) {
                                    followController.setPositionX(avg_x);
                                    followController.setTrim(avg_h);
                                    followController.setPositionY(avg_y);
                                    followController.setReference(avg_sf);
                                } else {
                                    followController.setExpo(avg_h);
                                    followController.setMeasured(avg_sf);
                                }
                            }
                        } else {
                            trackGoBtn.setVisibility(View.GONE);
                        }
                    }
                    if (trackFollowing) {
                        // Watchdog: each result during following pushes CLOSE_FOLLOW 1 s ahead, so
                        // following stops if results pause for more than a second.
                        removeMessages(CLOSE_FOLLOW);
                        sendEmptyMessageDelayed(CLOSE_FOLLOW, 1000);
                    }
                    break;
                case LOST_OBJECT:
                    showToast("目标丢失！");
                    // On target loss, the window is cleared and the controller reset. The
                    // selection box shows again if tracking is on, and the clean-up runs after 200
                    // ms.
                    trackResults.clear();
                    if (followController != null) {
                        followController.reset();
                    }
                    if ((Boolean) trackBtn.getTag()) {
                        trackOverlay.setShowDrawRect(true);
                    }
                    sendEmptyMessageDelayed(CLEAN_DRAW_TOUCH_ON_MSG, 200);
                    break;
                case 2005:
                    toFlyFlag = 0;
                    hintText.setText("");
                    buttonTofly.setEnabled(true);
                    buttonTofly.setImageResource(R.drawable.ic_to_fly_off);
                    // falls through: the landing button is reset as well
                case 2006:
                    toLandFlag = 0;
                    hintText.setText("");
                    buttonToland.setEnabled(true);
                    buttonToland.setImageResource(R.drawable.ic_to_land_off);
                    break;
                case 2007:
                    stopFlag = 0;
                    hintText.setText("");
                    buttonStop.setEnabled(true);
                    buttonStop.setImageResource(R.drawable.ic_stop_off);
                    break;
                case 3009:
                    // Recentres the right stick after a voice move: 128 on the 255 range and 63 on
                    // the 127 range.
                    if (MyApplication.frameSeen) {
                        rockerRight.setYV(128);
                        rockerRight.setXV(128);
                    } else {
                        rockerRight.setYV(63);
                        rockerRight.setXV(63);
                    }
                    rockerRight.clampOffset();
                    hintText.setText("");
                    break;
                case 3007:
                    // Drops the left stick to 0 without centring, unless the atmospheric button is
                    // on.
                    if (!(Boolean) buttonAtmospheric.getTag()) {
                        rockerLeft.setCentre(false);
                        rockerLeft.setYV(0);
                        rockerLeft.clampOffset();
                    }
                    break;
                case GESTURE_READY_MSG:
                    DebugLog.info("---clean---");
                    // Re-arms the hand detector with no current or previous gesture, so the next
                    // gesture is judged fresh.
                    if (detectorHand != null) {
                        detectorHand.setReady(true);
                        detectorHand.setCurrentGesture(-1);
                        detectorHand.setLastGesture(-1);
                    }
                    break;
                case 2014:
                    // The message arrives 3 s after onCreate, so it checks that the activity still
                    // exists.
                    if (!isDestroyed()) {
                        setFrameCallbackEnabled(true);
                    }
                    break;
                case CLOSE_FOLLOW:
                    // Following stops but tracking stays on. Frame sending pauses, and the
                    // clean-up runs after 200 ms if the tracker still exists.
                    showToast("停止跟随");
                    if (followController != null) {
                        followController.reset();
                    }
                    trackFollowing = false;
                    trackGoBtn.setBackgroundResource(R.drawable.ic_track_go_off);
                    if (trackSender != null) {
                        trackSender.setFrameReady(false);
                        uiHandler.sendEmptyMessageDelayed(CLEAN_DRAW_TOUCH_ON_MSG, 200);
                    }
                    break;
                // Both clean-up messages reset tracking state and may stop the control threads.
                case CLEAN_DRAW_TOUCH_ON_MSG:
                    trackResults.clear();
                    trackOverlay.clear();
                    trackOverlay.setTouch(true);
                    trackFollowing = false;
                    trackGoBtn.setBackgroundResource(R.drawable.ic_track_go_off);
                    trackGoBtn.setVisibility(View.GONE);
                    stopControlThreads();
                    break;
                // Differs from the ON message only in leaving the overlay closed to touch; the
                // track_btn off path queues it after the ON one.
                case CLEAN_DRAW_TOUCH_OFF_MSG:
                    trackResults.clear();
                    trackOverlay.clear();
                    trackOverlay.setTouch(false);
                    trackFollowing = false;
                    trackGoBtn.setBackgroundResource(R.drawable.ic_track_go_off);
                    trackGoBtn.setVisibility(View.GONE);
                    stopControlThreads();
                    break;
                case 5:
                    // Ends the switch-video pulse: the button is disarmed, its icon restored and
                    // recordingState cleared. The sender thread has already cleared videoTrigger
                    // before posting this.
                    buttonSwitchVideo.setBackgroundResource(R.drawable.ic_reload_1);
                    buttonSwitchVideo.setTag(false);
                    recordingState = 0;
                    break;
                case 6:
                    // Ends the G-right pulse and re-enables its button.
                    gRightFlag = 0;
                    buttonGRight.setEnabled(true);
                    break;
                case CAMERA_SWITCH_MSG:
                    DensityUtil.setViewEnabled(cameraSwitchBtn, true);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void StreamDataCallBack(int nStreamType, int nDataType, Define.FrameHead header, byte[] data, int len) {
        super.StreamDataCallBack(nStreamType, nDataType, header, data, len);
        if(detectorHand != null){
            detectorHand.pushJpeg(data);
            detectorHand.setRecordingState((Boolean)buttonReco.getTag());
        }
        if (trackSender != null) {
            trackSender.pushJpeg(data);
        }
    }

    /**
     * Follow watchdog message; each tracking result while following reschedules it 1 s ahead.
     */
    private static final int CLOSE_FOLLOW = 2015;

    /**
     * Tracking result message; msg.obj must be an int array with at least four entries.
     */
    private static final int TRACK_RESULT_MSG = 180601;

    private static final int LOST_OBJECT = 180600;

    private static final int GESTURE_READY_MSG = 2013;

    private static final int CLEAN_DRAW_TOUCH_ON_MSG = 2016;

    private static final int CLEAN_DRAW_TOUCH_OFF_MSG = 2017;

    private static final int CAMERA_SWITCH_MSG = 2018;

    @Override
    public void handleEvent(int messageid, byte[] data, int len) {
        super.handleEvent(messageid, data, len);
        // Event 5 fades out the loading overlay through message 2004.
        if (messageid == 5) {
            uiHandler.sendEmptyMessage(2004);
        }
    }

    @Override
    public void onYuvFrame(byte[] data, int width, int height) {
        super.onYuvFrame(data, width, height);
        // YUV frames go to the same workers as the stream data above.
        if (detectorHand != null) {
            detectorHand.pushYuv(data, width, height);
            detectorHand.setRecordingState((Boolean) buttonReco.getTag());
        }
        if (trackSender != null) {
            trackSender.pushYuv(data, width, height);
        }
    }

    public void setRecording(final boolean isRecording) {
        // Recording starts or stops through VideoRecorder at 1080p, and the callbacks update the
        // UI. While recording, the photo, camera-switch and music buttons are disabled and the
        // chronometer counts from the start. The 215 key logic checks the chronometer's visibility
        // to decide between start and stop.
        TaskCallback callback = new TaskCallback() {
            @Override
            public void onSuccess() {
                DensityUtil.setViewEnabled(buttonPhoto, false);
                DensityUtil.setViewEnabled(cameraSwitchBtn, false);
                DensityUtil.setViewEnabled(musicBtn, false);
                buttonReco.setTag(true);
                buttonReco.setImageResource(R.drawable.anim_reco);
                ((AnimationDrawable) buttonReco.getDrawable()).start();

                videoTimeChronometer.setVisibility(View.VISIBLE);
                videoTimeChronometer.setBase(SystemClock.elapsedRealtime());
                videoTimeChronometer.start();
            }

            @Override
            public void onComplete() {
                DensityUtil.setViewEnabled(buttonPhoto, true);
                DensityUtil.setViewEnabled(cameraSwitchBtn, true);
                DensityUtil.setViewEnabled(musicBtn, true);
                buttonReco.setTag(false);
                buttonReco.setImageResource(R.drawable.ic_video_off);

                videoTimeChronometer.stop();
                videoTimeChronometer.setVisibility(View.GONE);
            }
        };
        VideoRecorder.setRecordingDefaultRate(this, isRecording, false, MediaPixel.P_1080, callback);
    }

    // ignores requests that come within 600 ms of the previous photo
    private void takePhoto() {
        long currentTimeMillis = System.currentTimeMillis();
        // Example: with photos requested at 1000 and 1500 ms, the second is dropped; one at 1700
        // ms is taken, because 700 > 600 measured from 1000.
        if (currentTimeMillis - lastPhotoTime > 600) {
            lastPhotoTime = currentTimeMillis;
            VideoRecorder.takePhoto(this, MediaPixel.P_1080, new SimpleCallback() {
                @Override
                public void onCallback() {
                    SoundPlayer.playSound(ControlActivity.this, R.raw.mic_photograph);
                }
            });
        }
    }

    @Override
    public void onDataReceived(int cmd, byte[] data) {
        // Commands arriving through the application data listener: 2008 takes a photo, 2010 starts
        // recording, 2011 stops it, 2009 toggles it, and 215 carries key bits.
        switch (cmd) {
            case 2008:
                takePhoto();
                break;
            case 2010:
                setRecording(true);
                break;
            case 2011:
                setRecording(false);
                break;
            case 2009:
                setRecording(!(Boolean) buttonReco.getTag());
                break;
            case 215:
                // Byte 1 carries two edge-triggered bits: bit 0 for photo and bit 1 for record. A
                // photo is taken only when bit 0 goes from 0 to 1, because photoKeyReleased is
                // set only while the bit is 0. Recording toggles when bit 1 returns to 0 after
                // having been 1. The check of the chronometer's visibility decides whether this
                // starts or stops recording. data must hold at least two bytes.
                byte photoBit = (byte) (data[1] >> 0 & (byte) 0x01);
                byte recordBit = (byte) (data[1] >> 1 & (byte) 0x01);

                if (photoBit == 1) {
                    if (photoKeyReleased) {
                        takePhoto();
                        photoKeyReleased = false;
                    }
                }
                if (photoBit == 0) {
                    photoKeyReleased = true;
                }
                if (recordBit == 1) {
                    recordKeyPressed = true;
                }
                if (recordBit == 0) {
                    // Both checks run, but the first one clears recordKeyPressed, so at most one
                    // of them acts per release.
                    if (recordKeyPressed && videoTimeChronometer.getVisibility() == View.GONE) {
                        setRecording(true);
                        recordKeyPressed = false;
                    }
                    if (recordKeyPressed && videoTimeChronometer.getVisibility() == View.VISIBLE) {
                        setRecording(false);
                        recordKeyPressed = false;
                    }
                }
                break;
        }
    }

    /**
     * 语音控制
     */
    @Override
    public void onVoiceCommand(VoiceEnum voiceEnum) {
        // Direction commands push the right stick to one edge, and message 3009 recentres it after
        // 1 s. Example: FOR_WARD on the 255 range sets Y to 255 and X to 127. Flight commands
        // reuse the same 1 s pulses as the buttons.
        switch (voiceEnum) {
            case FOR_WARD:
                if (MyApplication.frameSeen) {
                    rockerRight.setYV(0xFF);
                    rockerRight.setXV(0x7f);
                } else {
                    rockerRight.setYV(0x7F);
                    rockerRight.setXV(0x7f / 2);
                }
                rockerRight.clampOffset();
                uiHandler.sendEmptyMessageDelayed(3009, 1000);
                hintText.setText(R.string.text_foeward);
                break;
            case BACK_WARD:
                if (MyApplication.frameSeen) {
                    rockerRight.setYV(0);
                    rockerRight.setXV(0xFF / 2);
                } else {
                    rockerRight.setYV(0);
                    rockerRight.setXV(0x7F / 2);
                }
                rockerRight.clampOffset();
                uiHandler.sendEmptyMessageDelayed(3009, 1000);
                hintText.setText(R.string.text_backwall);
                break;
            case LEFT:
                if(MyApplication.frameSeen){
                    rockerRight.setXV(0);
                    rockerRight.setYV(0xFF / 2);
                }else {
                    rockerRight.setXV(0);
                    rockerRight.setYV(0x7F / 2);
                }
                rockerRight.clampOffset();
                uiHandler.sendEmptyMessageDelayed(3009, 1000);
                hintText.setText(R.string.text_left);
                break;
            case RIGHT:
                if (MyApplication.frameSeen) {
                    rockerRight.setXV(0xFF);
                    rockerRight.setYV(0xFF / 2);
                } else {
                    rockerRight.setXV(0x7F);
                    rockerRight.setYV(0x7F / 2);
                }
                rockerRight.clampOffset();
                uiHandler.sendEmptyMessageDelayed(3009, 1000);
                hintText.setText(R.string.text_right);
                break;
            case FLY:
                toFlyFlag = 1;
                buttonTofly.setEnabled(false);
                buttonTofly.setImageResource(R.drawable.ic_to_fly_on);
                uiHandler.sendEmptyMessageDelayed(2005, 1000);
                hintText.setText(R.string.text_fly);
                break;
            case DOWN:
                // Same protocol split as button_toland: the 20-byte packet carries landing as the
                // take-off bit.
                if (MyApplication.frameSeen) {
                    toFlyFlag = 1;
                    uiHandler.sendEmptyMessageDelayed(2005, 1000);
                } else {
                    toLandFlag = 1;
                    uiHandler.sendEmptyMessageDelayed(2006, 1000);
                }
                buttonToland.setEnabled(false);
                buttonToland.setImageResource(R.drawable.ic_to_land_on);
                hintText.setText(R.string.text_down);
                break;
            case STOP:
                stopFlag = 1;
                buttonStop.setEnabled(false);
                buttonStop.setImageResource(R.drawable.ic_stop_on);
                uiHandler.sendEmptyMessageDelayed(2007, 1000);
                hintText.setText(R.string.text_stop);
                break;
            default:
                break;
        }
    }

    private void initTracking() {
        trackOverlay = new RectSelectView(this);
        // Index 1 places the overlay directly above rootLayout's first child.
        rootLayout.addView(trackOverlay, 1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        trackOverlay.setOnFollowListener(new RectSelectView.OnRectSelectListener() {
            @Override
            public void onRectSelected(int left, int top, int right, int bottom) {
                if (scaleX == 0 || scaleY == 0) {
                    scaleX = (float) 1280 / (float) AppUtils.screenWidth;
                    scaleY = (float) 720 / (float) AppUtils.screenHeight;
                }
                // Screen to video: multiply by the scale. Example: with scaleX 0.5, left 400
                // becomes 200. The third and fourth values are scaled the same way and passed to
                // trackSender.setConfig in that order.
                int x = (int) (left * scaleX);
                int y = (int) (top * scaleY);
                int width = (int) (right * scaleX);
                int height = (int) (bottom * scaleY);
                int[] pos = new int[]{x, y, width, height};
                DebugLog.infoAll("开始跟随", x, y, width, height);
                trackSender.setConfig(pos);
            }

            @Override
            public void onSelectStart() {
                // A new selection pauses frame sending and clears the window, so results for the
                // old target are not averaged with the new one.
                trackSender.setFrameReady(false);
                trackResults.clear();
            }
        });

        trackBtn.setOnClickListener(this);
        // The follow button stays hidden until three tracking results have arrived.
        trackGoBtn.setVisibility(View.GONE);
        trackGoBtn.setOnClickListener(this);
    }

    private void initViews() {
        sensorHelper = new SensorRockerController(this);

        setOverlayViews(imageBg, progressBar1);
        // Tags start as Booleans (true for imageBg, false for the rest) because the handlers and
        // the control threads cast getTag() to Boolean, and unboxing a null tag would throw.
        imageBg.setTag(true);
        buttonBack.setOnClickListener(this);
        buttonPhoto.setOnClickListener(this);
        buttonReco.setTag(false);
        buttonReco.setOnClickListener(this);
        buttonAlbum.setOnClickListener(this);
        buttonSpeed.setOnClickListener(this);
        buttonHidemore.setOnClickListener(this);
        buttonHide.setOnClickListener(this);
        buttonHide.setTag(false);
        buttonAtmospheric.setOnClickListener(this);
        buttonAtmospheric.setTag(false);
        buttonSwitchVideo.setOnClickListener(this);
        buttonSwitchVideo.setTag(false);
        buttonG.setOnClickListener(this);
        buttonG.setTag(false);

        buttonTofly.setOnClickListener(this);
        buttonToland.setOnClickListener(this);
        buttonStop.setOnClickListener(this);

        // The stick range must match the packet chosen in startControlThread: 255 for the 20-byte
        // packet and 127 for the 11-byte one.
        int defaultMax = MyApplication.frameSeen ? 255 : 127;
        rockerLeft.setMaxX(defaultMax);
        rockerLeft.setMaxY(defaultMax);
        rockerRight.setMaxX(defaultMax);
        rockerRight.setMaxY(defaultMax);
        trackFlyTv.setMaxX(defaultMax);
        trackFlyTv.setMaxY(defaultMax);

        buttonGuiji.setOnClickListener(this);
        buttonGuiji.setTag(false);
        buttonRev.setOnClickListener(this);
        button3d.setOnClickListener(this);
        buttonNohead.setOnClickListener(this);
        buttonGRight.setOnClickListener(this);
        trackBtn.setTag(false);
        detectorHandBtn.setOnClickListener(this);

        musicBtn.setOnClickListener(this);
        cameraSwitchBtn.setOnClickListener(this);
        audioBtn.setTag(false);
        audioBtn.setOnClickListener(this);

        // The atmospheric button stays disabled until setRockersShown(true) enables it.
        DensityUtil.setViewEnabled(buttonAtmospheric, false);

        musicPanel.setOnCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                musicPanel.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
            }
        });

        // After the first layout pass, the left stick is set to non-centring at 0. The listener
        // removes itself, so later layouts keep whatever stick state the user has set.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rockerLeft.setCentre(false);
                rockerLeft.setYV(0);
                rockerLeft.clampOffset();
                rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // For these device types, message 2004 fades out the loading overlay right away instead of
        // waiting for event 5.
        if(PlayInfo.deviceType == PlayInfo.DeviceType.VGA2
                    || PlayInfo.deviceType == PlayInfo.DeviceType.VGA2_872ET_320_320
                    || PlayInfo.deviceType == PlayInfo.DeviceType.VGA2_872AT_640_640) {
            uiHandler.sendEmptyMessage(2004);
        }
    }

    /**
     * The data listener is detached first, so late commands do not reach a destroyed activity.
     * After that, any recording is stopped, every worker thread is quit, and voice and tilt input
     * stop.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().setDataListener(null);
        if ((Boolean) buttonReco.getTag()) {
            setRecording(false);
        }

        if (basicThread != null) {
            basicThread.quit();
            basicThread = null;
        }
        if (extendedThread != null) {
            extendedThread.quit();
            extendedThread = null;
        }
        if (detectorHand != null) {
            detectorHand.quit();
            detectorHand = null;
        }
        if (trackSender != null) {
            trackSender.quit();
            trackSender = null;
        }
        if (followController != null) {
            followController.quit();
            followController = null;
        }
        if (voiceRecognizer != null) {
            voiceRecognizer.setListener(null);
            voiceRecognizer.stopSearch();
        }
        sensorHelper.unregisterSensor();
        // Runs last, after the hand detector thread has been asked to quit.
        JNIManage.unLoadDetectorHand();
    }

}
