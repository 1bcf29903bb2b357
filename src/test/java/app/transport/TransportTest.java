/*
 * Tests three socket clients over loopback, each of which reports to a Handler on the main looper.
 * The handler stores each message's obj under its what code, and await idles the looper for up to
 * five seconds until that code appears, failing the test otherwise. A plain socket stands in for
 * the drone. UdpClient's datagram and the reply are checked. TcpClient must post its connect-again
 * message after the peer closes. DatagramChannelClient must pass on what arrives at its port.
 */
package app.transport;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TransportTest {

    private final InetAddress loopback = InetAddress.getLoopbackAddress();
    /**
     * Only the latest obj per what code is kept, so a repeated code overwrites the earlier one.
     */
    private final Map<Integer, Object> received = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            received.put(msg.what, msg.obj);
        }
    };

    private Object await(int what) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (received.containsKey(what)) {
                return received.get(what);
            }
            Thread.sleep(10);
        }
        fail("no message " + what);
        return null;
    }

    @Test
    public void udpClientSendsADatagramAndHandsOnTheReply() throws Exception {
        try (DatagramSocket drone = new DatagramSocket(0, loopback)) {
            drone.setSoTimeout(5000);
            UdpClient client = new UdpClient(handler);
            // Nothing is sent until the client has posted 10002.
            await(10002);
            client.send(new byte[]{1, 2, 3}, loopback, drone.getLocalPort());
            DatagramPacket packet = new DatagramPacket(new byte[16], 16);
            // The five-second socket timeout makes this receive throw rather than hang if the
            // client sends nothing.
            drone.receive(packet);
            assertArrayEquals(new byte[]{1, 2, 3}, Arrays.copyOf(packet.getData(), packet.getLength()));

            // Replies to the address the datagram came from, which is the client's own socket, and
            // the client must hand the two bytes back under 10001.
            drone.send(new DatagramPacket(new byte[]{9, 8}, 2, packet.getSocketAddress()));
            assertArrayEquals(new byte[]{9, 8}, (byte[]) await(10001));
            client.close();
        }
    }

    @Test
    public void tcpClientConnectsAgainWhenTheDroneClosesTheLink() throws Exception {
        try (ServerSocket drone = new ServerSocket(0, 1, loopback)) {
            TcpClient client = new TcpClient();
            client.setHost(loopback.getHostAddress());
            client.setPort(drone.getLocalPort());
            client.setHandler(handler);
            client.connect();
            // Accepts the connection and closes it at once, so the link ends from the drone side.
            // First 2701 must arrive.
            drone.accept().close();
            await(2701);
            // Up to 100 rounds, each moving the looper clock ahead one second so that delayed
            // reconnect work can run, until 2703 shows up.
            for (int i = 0; i < 100 && !received.containsKey(2703); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            assertTrue(received.containsKey(2703));
            client.close();
        }
    }

    @Test
    public void datagramChannelClientHandsOnWhatArrivesOnItsPort() throws Exception {
        int port;
        // Binds to any free port, then releases it, so the client can be given a port number that
        // was free a moment ago.
        try (DatagramSocket probe = new DatagramSocket(0, loopback)) {
            port = probe.getLocalPort();
        }
        new DatagramChannelClient(handler, port);
        try (DatagramSocket drone = new DatagramSocket()) {
            // The same two bytes must come back under what code 20001.
            drone.send(new DatagramPacket(new byte[]{0x66, 7}, 2, loopback, port));
        }
        assertArrayEquals(new byte[]{0x66, 7}, (byte[]) await(20001));
    }
}
