/*
 * Wraps one DatagramSocket on an ephemeral port with two threads started in the constructor. The
 * receiver posts 10002 once, then each datagram as message 10001 to the Handler; the sender drains
 * a queue of packets. Both run until close lowers their flags and closes the socket.
 */
package app.transport;

import android.os.Handler;
import android.os.Message;

import com.valdelix.baselibrary.utils.DebugLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.concurrent.ArrayBlockingQueue;

public class UdpClient {

    private Handler handler;
    private DatagramSocket socket;
    private ReceiverThread receiveThread;
    private SenderThread sendThread;
    /**
     * Loop flags for the receiver and sender threads; only close sets them false.
     */
    private boolean receiving = true;
    private boolean sending = true;
    public static int QUEUE_CAPACITY = 2048;

    private ArrayBlockingQueue<DatagramPacket> sendQueue =
            new ArrayBlockingQueue<>(QUEUE_CAPACITY);

    public UdpClient(Handler handler){
        this.handler = handler;
        try {
            socket = new DatagramSocket();
            receiveThread = new ReceiverThread();
            sendThread = new SenderThread();
            receiveThread.start();
            sendThread.start();
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    class ReceiverThread extends Thread {

        @Override
        public void run() {
            // The 256 KiB buffer is reused for every datagram. getLength gives the size of the
            // current datagram, and that many bytes are copied so each message owns its data.
            byte[] mData = new byte[256*1024];
            DatagramPacket packet = new DatagramPacket(mData, mData.length);
            if(handler!=null)
                handler.sendEmptyMessage(10002);
            try {
                while(receiving) {
                    socket.receive(packet);
                    int size = packet.getLength();
                    byte[] data = new byte[size];
                    System.arraycopy(packet.getData(),0,data,0,size);
                    if(handler!=null){
                        Message message = new Message();
                        message.obj = data;
                        message.what = 10001;
                        handler.sendMessage(message);
                    }
                }
            } catch (Exception e) {
                // Closing the socket makes the blocked receive throw, which ends the thread here.
                DebugLog.error(e);
            }
        }
    }


    class SenderThread extends Thread {

        @Override
        public void run() {
            super.run();
            while(sending)
            {
                // Sends one packet per pass and sleeps 10 ms when the queue is empty; an
                // IOException on send drops that packet.
                if(sendQueue!=null && sendQueue.size()>0) {
                    try {
                        DatagramPacket packet = sendQueue.poll();
                        if (packet != null) {
                            socket.send(packet);
                        }
                    } catch (IOException e) {
                    }
                }
                else {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Pending packets are dropped, and closing the socket unblocks the receiver so it can exit.
     */
    public void close(){
        receiving = false;
        sending = false;
        receiveThread = null;
        sendThread = null;
        if(sendQueue!=null)
            sendQueue.clear();
        if(socket!=null)
            socket.close();
    }

    public void send(byte[] byteData, InetAddress targetAddress, int port){
        // Calls with a null address are ignored. offer silently drops the packet when 2048 are
        // already queued.
        if(sendQueue!=null && targetAddress!=null) {
            DatagramPacket sendPacket = new DatagramPacket(byteData, byteData.length, targetAddress, port);
            sendQueue.offer(sendPacket);
        }
    }
}
