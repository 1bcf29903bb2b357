/*
 * Binds a DatagramChannel to the given local port and starts a thread that passes each received
 * datagram's bytes to the Handler as message 20001. If opening or binding fails, the exception is
 * printed and no thread starts.
 */
package app.transport;

import android.os.Handler;
import android.os.Message;

import com.valdelix.baselibrary.utils.DebugLog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;

public class DatagramChannelClient {

    private Handler handler;
    private DatagramChannel channel;

    private ChannelReceiveThread receiveThread;

    public DatagramChannelClient(Handler handler, int port){
        this.handler = handler;
        try {
            channel = DatagramChannel.open();
            channel.socket().bind(new InetSocketAddress(port));
            receiveThread = new ChannelReceiveThread();
            receiveThread.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    class ChannelReceiveThread extends Thread {
        @Override
        public void run() {
            // A datagram larger than this 10240-byte buffer is cut short by receive, which
            // discards the bytes that don't fit.
            ByteBuffer buffer = ByteBuffer.allocate(10240);
            byte[] data;
            try {
                while (!isInterrupted()){
                    buffer.clear();
                    // receive blocks until a datagram arrives, and flip limits the buffer to the
                    // received bytes. A new array per datagram keeps each message independent of
                    // the reused buffer.
                    channel.receive(buffer);
                    buffer.flip();
                    data = new byte[buffer.limit()];
                    buffer.get(data, 0, data.length);
                    if(handler!=null){
                        Message message = new Message();
                        message.what = 20001;
                        message.obj = data;
                        handler.sendMessage(message);
                    }
                }
            } catch (Exception e) {
                // Any exception, such as the channel being closed, ends the loop and the thread.
                DebugLog.error(e);
            }
        }
    }
}
