/*
 * Stand-in for the drone's command link (a device, not rebuilt here): on this machine it takes
 * the app's commands and heartbeats over TCP and UDP at one port (the app's drone.commandPort,
 * 8090 by default) and keeps them in received; send(frame) sends the app a device frame over the
 * TCP link and to the UDP address that last wrote to it. Start it with
 * `java -cp target/classes drone.CommandServer`, or from a test.
 */
package drone;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class CommandServer implements Closeable {

    public final BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();

    private final ServerSocket tcp;
    private final DatagramSocket udp;
    private volatile Socket client;
    private volatile SocketAddress udpPeer;

    public CommandServer(int port) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        tcp = new ServerSocket(port, 50, loopback);
        udp = new DatagramSocket(port, loopback);
        start(new Runnable() {
            @Override
            public void run() {
                acceptTcp();
            }
        });
        start(new Runnable() {
            @Override
            public void run() {
                receiveUdp();
            }
        });
    }

    private static void start(Runnable task) {
        Thread thread = new Thread(task, "drone-commands");
        thread.setDaemon(true);
        thread.start();
    }

    private void acceptTcp() {
        while (!tcp.isClosed()) {
            try {
                final Socket socket = tcp.accept();
                client = socket;
                start(new Runnable() {
                    @Override
                    public void run() {
                        read(socket);
                    }
                });
            } catch (IOException e) {
                // The server is closing.
            }
        }
    }

    private void read(Socket socket) {
        try (InputStream in = socket.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                received.add(Arrays.copyOf(buffer, n));
            }
        } catch (IOException e) {
            // The app closed the link, or the server is closing.
        }
    }

    private void receiveUdp() {
        byte[] buffer = new byte[4096];
        while (!udp.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                udp.receive(packet);
                udpPeer = packet.getSocketAddress();
                received.add(Arrays.copyOf(packet.getData(), packet.getLength()));
            } catch (IOException e) {
                // The server is closing.
            }
        }
    }

    public void send(byte[] frame) throws IOException {
        Socket socket = client;
        if (socket != null && !socket.isClosed()) {
            socket.getOutputStream().write(frame);
            socket.getOutputStream().flush();
        }
        SocketAddress peer = udpPeer;
        if (peer != null) {
            udp.send(new DatagramPacket(frame, frame.length, peer));
        }
    }

    @Override
    public void close() throws IOException {
        tcp.close();
        udp.close();
        Socket socket = client;
        if (socket != null) {
            socket.close();
        }
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        CommandServer server = new CommandServer(Integer.getInteger("drone.commandPort", 8090));
        while (true) {
            System.out.println(Arrays.toString(server.received.take()));
        }
    }
}
