/*
 * Singleton that sends a fixed byte array through AppContext.sendHeartbeat on a java.util.Timer.
 * It sends quickly at first, then at a slow period. stop resets the counter, so the next start
 * begins fast again.
 */
package app.timer;

import app.preview.AppContext;

import java.util.Timer;
import java.util.TimerTask;

public class HeartbeatTimer {
    private static HeartbeatTimer instance;
    private Timer timer;
    private static byte[] data = new byte[]{0, 0x01,0x02,0x03,0x04,0x05,0x06,0x07,0x08,0x09,0x25,0x25};
    private int count;

    private HeartbeatTimer() {

    }

    public static HeartbeatTimer getInstance() {
        if (instance == null) {
            instance = new HeartbeatTimer();
        }
        return instance;
    }

    public void start() {
        if (timer != null) {
            timer.cancel();
        }
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                AppContext.getInstance().sendHeartbeat(data);
                // After the first ten fast sends, restart once with the slow period
                if (count < 10) {
                    count++;
                } else if(count==10){
                    count++;
                    start();
                }
            }
        };
        timer = new Timer();
        // The period is fixed from count when the task is scheduled. Sends 1 to 10 run 100 ms
        // apart and raise count to 10. Send 11 sets count to 11 and restarts, so sending continues
        // at once and then every 1500 ms.
        timer.schedule(task, 0, count <10?100:1500);

    }

    public void stop() {
        count = 0;
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }
}
