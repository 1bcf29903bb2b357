/*
 * Stand-in for the drone's photo service (a device, not rebuilt here): on this machine it answers
 * each photo request that the app sends to port 8888 (PhotoCapture.buildRequest and the like)
 * with 0xFF 0xFF, the picture's length as 4 big-endian bytes, then the JPEG file that the system
 * property drone.photo names. Start it with `java -Ddrone.photo=FILE drone.PhotoServer` on the
 * classpath of target/classes, or from a test.
 */
package drone;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

public class PhotoServer implements Closeable {

    public static final int PORT = 8888;

    private final ServerSocket server;
    private final byte[] jpeg;

    public PhotoServer(byte[] jpeg) throws IOException {
        this.jpeg = jpeg;
        server = new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, "drone-photo");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                InputStream in = socket.getInputStream();
                byte[] request = new byte[256];
                if (in.read(request) < 12) {
                    continue;
                }
                int n = jpeg.length;
                byte[] reply = new byte[n + 6];
                reply[0] = reply[1] = (byte) 0xFF;
                reply[2] = (byte) (n >>> 24);
                reply[3] = (byte) (n >>> 16);
                reply[4] = (byte) (n >>> 8);
                reply[5] = (byte) n;
                System.arraycopy(jpeg, 0, reply, 6, n);
                OutputStream out = socket.getOutputStream();
                out.write(reply);
                out.flush();
                socket.shutdownOutput();
                in.read();
            } catch (IOException e) {
                // The app closed its side, or the server is closing.
            }
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        new PhotoServer(Files.readAllBytes(Paths.get(System.getProperty("drone.photo"))));
        Thread.currentThread().join();
    }
}
