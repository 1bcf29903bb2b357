/*
 * Lazily created singleton that sends a five-byte status frame through AppContext.sendCommand
 * every second on a java.util.Timer. setStatusValue writes the frame. startSending and stopSending
 * control the timer, and the frame stays the same across restarts.
 */
package app.timer;

import app.preview.AppContext;

import com.valdelix.baselibrary.utils.ByteUtils;

import java.util.Timer;
import java.util.TimerTask;

public class PeriodicStatusSender {
    private static PeriodicStatusSender instance;
    private Timer timer;
    private static byte[] data = new byte[5];

    private PeriodicStatusSender() {

    }

    public static PeriodicStatusSender getInstance() {
        if (instance == null) {
            instance = new PeriodicStatusSender();
        }
        return instance;
    }

    public void setStatusValue(int value) {
        data[0] = 0x08;
        // Writes the first four bytes that intToBytes returns after the 0x08 header, so that
        // result must be at least four bytes long.
        System.arraycopy(ByteUtils.intToBytes(value), 0, data, 1, 4);
    }

    public void startSending() {
        if (timer != null) {
            timer.cancel();
        }
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Reads the shared array each time, so a new status value goes out at the next
                // tick.
                AppContext.getInstance().sendCommand(data);
            }
        };
        timer = new Timer();
        timer.schedule(task, 0, 1000);

    }

    /**
     * Setting timer to null lets a later startSending build a fresh Timer.
     */
    public void stopSending() {
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }

}
