/*
 * Checks that PacketBuffer holds packets while its queue is small and drains them on a timer once
 * enough pile up. The static drain interval is shortened to 20000 µs (20 ms) and restored in
 * finally, so other tests keep the default.
 */
package com.valdelix.baselibrary.utils;

import com.valdelix.baselibrary.model.DataPacket;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PacketBufferTest {

    @Test
    public void packetsWaitBelowTheThresholdAndDrainOneATickAtIt() throws InterruptedException {
        long interval = PacketBuffer.drainIntervalMicros;
        PacketBuffer.drainIntervalMicros = 20000;
        try {
            PacketBuffer buffer = new PacketBuffer();
            buffer.offer(new DataPacket());
            buffer.offer(new DataPacket());
            Thread.sleep(100);
            // Two packets are still queued after 100 ms, which shows that two is below the drain
            // threshold.
            assertEquals(2, buffer.queue.size());

            for (int i = 0; i < 6; i++) {
                buffer.offer(new DataPacket());
            }
            // Past the threshold the queue is trimmed back to it before each new packet.
            assertTrue(buffer.queue.size() <= PacketBuffer.drainThreshold + 1);
            // Allows up to 100 x 10 ms for the timer to empty the queue at one packet per 20 ms
            // tick.
            for (int i = 0; i < 100 && !buffer.queue.isEmpty(); i++) {
                Thread.sleep(10);
            }
            assertEquals(0, buffer.queue.size());
        } finally {
            PacketBuffer.drainIntervalMicros = interval;
        }
    }
}
