package app.preview;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import app.lifecycle.AppForegroundTracker;
import app.lifecycle.ByteDataListener;
import app.timer.HeartbeatTimer;
import app.transport.DatagramChannelClient;
import app.transport.TcpClient;
import app.transport.UdpClient;

import com.fh.lib.PlayInfo;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.model.DroneEnum;
import com.valdelix.baselibrary.utils.DebugLog;
import com.valdelix.baselibrary.utils.FileLogger;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The application: its Context, the media folder, and the link to the drone. Commands go over
 * TCP when PlayInfo.transMode is 0, else over UDP, to PlayInfo.targetIpAddr at the port of the
 * setting drone.commandPort; UDP frames of the drone also arrive at the local port of the setting
 * drone.localPort. Frames of the drone protocol are the ten bytes 00..09, a command byte twice,
 * the length of its data in one byte, then the data.
 */
public class AppContext extends Application {

    /**
     * Read once at class load; an unset or non-integer property gives 8090 and 8091.
     */
    public static final int COMMAND_PORT = Integer.getInteger("drone.commandPort", 8090);
    public static final int LOCAL_PORT = Integer.getInteger("drone.localPort", 8091);

    /** Commands to the drone. */
    static final byte RECORD_START = 0x12;
    static final byte RECORD_STOP = 0x13;
    static final byte COUNTRY = 0x18;
    /** Reports of the drone: a key (data 0 to 3 for codes 2008 to 2011), its country code, its model name. */
    static final byte KEY = 0x30;
    static final byte COUNTRY_REPORT = 0x31;
    static final byte MODEL_REPORT = 0x32;

    private static AppContext instance;
    private static Context context;
    /**
     * Volatile: a read on any thread sees the last write.
     */
    private static volatile boolean ready;
    private static volatile boolean connected;

    /** The folder of the app's photos and videos. */
    public static String mediaDir;
    /** The country code that the drone reported. */
    public static String countryCode;
    /**
     * no_drone until a model report arrives.
     */
    public static DroneEnum droneModel = DroneEnum.no_drone;

    protected ByteDataListener commandHelper;

    private TcpClient tcpClient;
    private UdpClient udpClient;
    private DatagramChannelClient datagramClient;
    private AppForegroundTracker tracker;

    /**
     * Bound to the main looper, so received data, reconnects and shutdown run on the main thread,
     * whatever thread posts them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Receive paths; obj must be the received byte[].
                case 10001:
                case 2702:
                case 20001:
                    onReceive((byte[]) msg.obj);
                    break;
                // Clears the link state, then reconnects the same client to the same address.
                case 2703:
                    connected = false;
                    tcpClient.connect();
                    break;
                case 1700001:
                    // A copy, so the loop is unaffected if the tracker's list changes while
                    // activities finish.
                    for (Activity activity : new ArrayList<>(tracker.getActivities())) {
                        activity.finish();
                    }
                    Process.killProcess(Process.myPid());
                    break;
            }
        }
    };

    public static AppContext getInstance() {
        return instance;
    }

    public static Context getContext() {
        return context;
    }

    /** Whether the device has told the SDK about itself. */
    public static boolean isReady() {
        return ready;
    }

    /** Whether the drone is reachable: the TCP link is up, or it has sent something. */
    public static boolean isConnected() {
        return connected;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        if (ConfigureInfo.CAUGHT_EXCEPTION) {
            // The previous handler still gets the crash after it is logged, so the usual crash
            // handling goes on.
            final Thread.UncaughtExceptionHandler crash = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable e) {
                    FileLogger.log(Log.getStackTraceString(e));
                    crash.uncaughtException(thread, e);
                }
            });
        }
        tracker = new AppForegroundTracker(handler);
        registerActivityLifecycleCallbacks(tracker);
        init();
    }

    /** Hook for the locale of the app's screens; MyApplication hands it to the album. */
    protected void applyLocale() {
    }

    /** Opens the link to the drone, unless it is open. */
    public void init() {
        // Only the client of the mode seen at this call is created; repeat calls in the same mode
        // do nothing.
        if (PlayInfo.transMode == 0) {
            if (tcpClient == null) {
                tcpClient = new TcpClient();
                tcpClient.setHandler(handler);
                tcpClient.setHost(PlayInfo.targetIpAddr);
                tcpClient.setPort(COMMAND_PORT);
                tcpClient.connect();
            }
        } else if (udpClient == null) {
            // UdpClient sends; DatagramChannelClient listens on LOCAL_PORT; both report to the
            // same handler.
            udpClient = new UdpClient(handler);
            datagramClient = new DatagramChannelClient(handler, LOCAL_PORT);
        }
    }

    /** The SDK's notify event: the device has described itself. */
    public void handleNotify() {
        ready = true;
    }

    public void onTcpConnected() {
        connected = true;
    }

    /** The heartbeat runs while the preview is active. */
    public void setActive(boolean active) {
        if (active) {
            HeartbeatTimer.getInstance().start();
        } else {
            HeartbeatTimer.getInstance().stop();
        }
    }

    public void setDataListener(ByteDataListener listener) {
        commandHelper = listener;
    }

    public void sendCommand(byte[] data) {
        // The mode is read on every send; if it no longer matches the client made in init, the
        // null checks drop the frame.
        if (PlayInfo.transMode == 0) {
            sendTcp(data);
        } else {
            sendUdp(data);
        }
    }

    /**
     * Heartbeats take the command path, so they follow transMode too.
     */
    public void sendHeartbeat(byte[] data) {
        sendCommand(data);
    }

    private void sendTcp(byte[] data) {
        // Null in UDP mode: the frame is dropped silently.
        if (tcpClient != null) {
            tcpClient.send(data);
        }
    }

    private void sendUdp(byte[] data) {
        if (udpClient != null) {
            try {
                // Resolved on every send; an unknown host is logged and the frame dropped.
                udpClient.send(data, InetAddress.getByName(PlayInfo.targetIpAddr), COMMAND_PORT);
            } catch (UnknownHostException e) {
                DebugLog.error(e);
            }
        }
    }

    /**
     * Record start gives 13 bytes: 00..09, 12, 12, 00. A two-byte payload gives 15, length byte
     * 02.
     */
    static byte[] frame(byte command, byte[] data) {
        byte[] frame = new byte[13 + data.length];
        for (byte i = 0; i < 10; i++) {
            frame[i] = i;
        }
        frame[10] = frame[11] = command;
        // One byte, so a frame carries 0 to 255 bytes of data.
        frame[12] = (byte) data.length;
        System.arraycopy(data, 0, frame, 13, data.length);
        return frame;
    }

    /**
     * These use a fixed transport whatever transMode is; the frame is dropped if that client was
     * never made.
     */
    public void startRecordingTcp() {
        sendTcp(frame(RECORD_START, new byte[0]));
    }

    public void stopRecordingTcp() {
        sendTcp(frame(RECORD_STOP, new byte[0]));
    }

    public void startRecordingUdp() {
        sendUdp(frame(RECORD_START, new byte[0]));
    }

    public void stopRecordingUdp() {
        sendUdp(frame(RECORD_STOP, new byte[0]));
    }

    /** Tells the drone the country it flies in. */
    public void setCountryCode(String code) {
        // Characters outside US-ASCII become '?'; a null code throws.
        sendCommand(frame(COUNTRY, code.getBytes(StandardCharsets.US_ASCII)));
    }

    /** What the drone sends, on the main thread: the reports in it are acted on. */
    public void onReceive(byte[] data) {
        // Any data marks the drone connected, even if no frame in it parses.
        connected = true;
        int at = 0;
        // A frame counts while 13 bytes remain, byte 9 is 9, both command bytes match and the data
        // fits. Bytes 0 to 8 are not checked; the first frame that fails ends the loop and the
        // rest is ignored.
        while (at + 13 <= data.length && data[at + 9] == 9 && data[at + 10] == data[at + 11]
                && at + 13 + (data[at + 12] & 0xFF) <= data.length) {
            // Masked, since a byte is signed: 0xC8 is 200, not -56.
            int length = data[at + 12] & 0xFF;
            String text = new String(data, at + 13, length, StandardCharsets.US_ASCII);
            switch (data[at + 10]) {
                case KEY:
                    if (commandHelper != null && length > 0) {
                        // Data 0 to 3 gives codes 2008 to 2011. The byte is signed, so 0x80 and
                        // above give codes below 2008. The listener gets the whole buffer, not
                        // just this frame.
                        commandHelper.onDataReceived(2008 + data[at + 13], data);
                    }
                    break;
                case COUNTRY_REPORT:
                    countryCode = text;
                    break;
                case MODEL_REPORT:
                    droneModel = DroneEnum.valueByString(text);
                    break;
            }
            // After a frame with 2 data bytes the next starts 15 bytes on.
            at += 13 + length;
        }
    }

    /** Frames of the devices that send their keys in frames of their own (MyApplication). */
    public void handleFrame(byte[] frame) {
    }
}
