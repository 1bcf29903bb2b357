/*
 * Buffers frames headed for EffectRenderer and feeds them out at a fixed rate once they pile up.
 * offer keeps the queue near drainThreshold by pushing the oldest extra packets straight to the
 * renderer, and it starts a single-thread scheduled drain when none is running. The drain task
 * pushes one packet per tick and stops itself after enough empty ticks. The queue, draining flag,
 * executor and idle count are shared between the caller's thread and the drain thread.
 */
package com.valdelix.baselibrary.utils;

import app.gpu.render.EffectRenderer;

import com.valdelix.baselibrary.model.DataPacket;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 数据包缓存控制。
 */
public class PacketBuffer {
    /**
     * Bounded to 50; offer on a full queue returns false, and the packet is dropped without
     * notice.
     */
    public final ArrayBlockingQueue<DataPacket> queue = new ArrayBlockingQueue<>(50);

    public static int drainThreshold = 2;   // 队列达到此数触发追帧排空
    public static long drainIntervalMicros = 33333; // 追帧处理间隔: 33333μs ≈ 30fps
    public static long idleLimit = 3;       // 空闲超过 3 次后停止

    private volatile ScheduledExecutorService executor;
    private volatile boolean draining = false;       // 标记是否正在追帧
    private int idleCount;                  // 空闲计数

    /**
     * 加入数据包，队列达到阈值则立即追帧排空。
     */
    public void offer(DataPacket packet) {
        if (queue.size() >= drainThreshold) {
            // For example, with threshold 2 and four queued packets, the two oldest go to the
            // renderer now, two remain, and the new packet makes three.
            while (queue.size() > drainThreshold) {
                DataPacket excess = queue.poll();
                EffectRenderer.getInstance().pushFrame(excess);
            }

            // The flag and executor are volatile: both the caller's thread and the drain thread
            // use them. Each drain counts its own idle ticks.
            if (!draining) {
                draining = true;
                idleCount = 0;
                // A new executor is created for each drain run; the previous one shut itself down
                // when its run ended.
                executor = Executors.newSingleThreadScheduledExecutor();
                executor.scheduleAtFixedRate(
                        new DrainTask(),
                        0,drainIntervalMicros,TimeUnit.MICROSECONDS
                );
            }
        }
        queue.offer(packet);
    }

    /**
     * Empties the queue only; a running drain keeps ticking until it reaches its idle limit.
     */
    public void clear(){
        queue.clear();
    }
    private class DrainTask implements Runnable {

        @Override
        public void run() {
            DataPacket packet = queue.poll();
            if (packet != null) {
                EffectRenderer.getInstance().pushFrame(packet);
            }else if (queue.size() == 0) {
                idleCount++;
                if (idleCount > idleLimit) {
                    if (draining) {
                        executor.shutdown();
                        draining = false;
                    }
                }
            }
        }
    }
}
