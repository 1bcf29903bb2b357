/*
 * Lazily created singleton that resends a five-byte command through AppContext.sendCommand every
 * second. A java.util.Timer does the sending, starting at once. setCommandValue fills in the
 * frame.
 */
package app.timer;

import app.preview.AppContext;

import com.valdelix.baselibrary.utils.ByteUtils;

import java.util.Timer;
import java.util.TimerTask;

public class PeriodicCommandSender {
    private static PeriodicCommandSender instance;
    private Timer timer;
    private static byte[] data = new byte[5];

    private PeriodicCommandSender() {

    }

    public static PeriodicCommandSender getInstance() {
        if (instance == null) {
            instance = new PeriodicCommandSender();
        }
        return instance;
    }

    public void setCommandValue(int cmd) {
        data[0] = 0x09;
        // Needs intToBytes to return at least four bytes. Those four bytes follow the 0x09 header.
        System.arraycopy(ByteUtils.intToBytes(cmd), 0, data, 1, 4);
    }

    public void startSending() {
        if (timer != null) {
            timer.cancel();
        }
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Sends the shared static array at each tick, so a later setCommandValue changes
                // the next send without a restart.
                AppContext.getInstance().sendCommand(data);
            }
        };
        timer = new Timer();
        timer.schedule(task, 0, 1000);

    }

}
