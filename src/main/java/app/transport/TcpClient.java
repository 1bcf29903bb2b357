/*
 * Keeps a TCP link to host:port, passing incoming bytes to a Handler and sending queued outgoing
 * messages. connect() runs on a new thread that closes any old socket and connects. It then
 * signals 2701 and AppContext, starts a WriterThread that drains the queue while connected, and
 * reads in a loop, posting each chunk as 2702. Message 2703 is scheduled 15 s after each read when
 * ConfigureInfo.checkTcp is set, and 5 s after any failure. setHost, setPort and setHandler must
 * be called before connect.
 */
package app.transport;

import android.os.Handler;
import android.os.Message;

import app.preview.AppContext;

import com.valdelix.baselibrary.model.ConfigureInfo;

import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;

public class TcpClient extends Socket {

    private String host;
    private int port;
    private boolean connected = false;

    private Handler handler;
    private Socket socket;
    private OutputStream outputStream;
    private InputStream inputStream;

    /**
     * Read once per instance when the queue is created, so changing it later affects only new
     * TcpClient objects.
     */
    public static int QUEUE_CAPACITY = 2048;
    private final ArrayBlockingQueue<byte[]> msgQueue = new ArrayBlockingQueue<>(QUEUE_CAPACITY);

    @Override
    public void close() {
        msgQueue.clear();
        try {
            if(socket!=null) {
                socket.close();
                socket = null;
            }
            if(inputStream!=null)
                inputStream.close();
            if(outputStream!=null)
                outputStream.close();
        }catch (Exception e){}
    }

    class WriterThread extends Thread {

        @Override
        public void run() {
            super.run();
            while(connected)
            {
                // Sends one queued message per pass and sleeps 10 ms when the queue is empty. A
                // failed write drops that message and the loop goes on while connected is true.
                if(!msgQueue.isEmpty() && msgQueue.size()>0) {
                    try {
                        byte[] data = msgQueue.poll();
                        outputStream.write(data);
                        outputStream.flush();
                    } catch (Exception e) {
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
            msgQueue.clear();
        }
    }

    /**
     * offer returns false and the data is lost when 2048 messages are already pending.
     */
    public void send(byte[] data){
        msgQueue.offer(data);
    }

    public void connect() {
        // Clears the queue so nothing queued for an old link is sent on the new one.
        msgQueue.clear();
        new Thread(){
            @Override
            public void run() {
                super.run();
                close();
                try {
                    socket = new Socket(host, port);
                    outputStream = socket.getOutputStream();
                    inputStream = socket.getInputStream();
                    if(handler!=null) {
                        handler.removeMessages(2703);
                        handler.sendEmptyMessage(2701);
                    }
                    AppContext.getInstance().onTcpConnected();
                    // Must be set before the writer starts, because its loop exits at once while
                    // connected is false.
                    connected = true;
                    WriterThread writerThread = new WriterThread();
                    writerThread.start();
                    while (connected){
                        if(ConfigureInfo.checkTcp) {
                            // heartbeat timeout, pushed back on every read
                            handler.removeMessages(2703);
                            handler.sendEmptyMessageDelayed(2703, 15000L);
                        }
                        // A new 1 MiB buffer is used for each read. Chunks follow TCP read
                        // boundaries, not message framing, so the handler receives raw pieces.
                        byte[] buffer = new byte[1048576];
                        int size = inputStream.read(buffer);
                        if (size < 0) {
                            // The drone closed the link: reconnect below.
                            throw new EOFException();
                        }
                        if(handler!=null) {
                            if(size>0) {
                                byte[] data = new byte[size];
                                System.arraycopy(buffer, 0, data, 0, size);
                                Message message = new Message();
                                message.obj = data;
                                message.what = 2702;
                                handler.sendMessage(message);
                            }
                        }
                    }
                } catch (Exception e) {
                    // On any exception, including the EOFException above, the link is dropped and
                    // a pending 2703 is replaced by one due in 5 s.
                    connected = false;
                    close();
                    if(handler!=null) {
                        handler.removeMessages(2703);
                        handler.sendEmptyMessageDelayed(2703, 5000L);
                    }
                }
            }
        }.start();
    }

    public void setHandler(Handler handler){
        this.handler = handler;
    }

    public void setHost(String host){
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
