package com.valdelix.baselibrary.utils;

import com.valdelix.baselibrary.model.DataPacket;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PacketBufferTest {

    @Test
    public void packetsWaitBelowTheThresholdAndDrainOneATickAtIt() throws InterruptedException {
        PacketBuffer.drainIntervalMicros = 20000;
        PacketBuffer buffer = new PacketBuffer();
        buffer.offer(new DataPacket());
        buffer.offer(new DataPacket());
        Thread.sleep(100);
        assertEquals(2, buffer.queue.size());

        buffer.offer(new DataPacket());
        buffer.offer(new DataPacket());
        assertEquals(true, buffer.queue.size() >= 2);
        for (int i = 0; i < 100 && !buffer.queue.isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertEquals(0, buffer.queue.size());
    }
}
