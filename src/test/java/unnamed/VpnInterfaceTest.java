/*
 * Tests the routing and DNS pieces of the VPN interface. It covers how RouteTable merges included
 * and excluded routes into a covering set, and route containment across IPv4 and IPv6. It also
 * checks that DnsServer relays a UDP query to an upstream over TCP and returns the reply.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VpnInterfaceTest {
    /**
     * Wraps an address and a prefix length as a route, included or excluded.
     */
    private static RouteTable.Route route(String address, int prefixLength, boolean included) throws Exception {
        return new RouteTable.Route(new IpNetwork(address, prefixLength, 1), included);
    }

    @Test
    public void mergedRoutesCoverEverythingButTheExcludedAddress() throws Exception {
        RouteTable table = new RouteTable();
        table.routes.add(route("0.0.0.0", 0, true));
        table.routes.add(route("203.0.113.7", 32, false));
        table.routes.add(route("8.8.8.8", 32, true));

        Vector<RouteTable.Route> merged = table.getMergedRoutes();
        // Cutting one /32 out of 0/0 leaves one route for each prefix length from 1 to 32, hence
        // 32 routes.
        assertEquals(32, merged.size());
        BigInteger covered = BigInteger.ZERO;
        for (RouteTable.Route route : merged) {
            assertFalse(route.contains(route("203.0.113.7", 32, true)));
            covered = covered.add(BigInteger.ONE.shiftLeft(32 - route.prefixLength));
        }
        // Their sizes, 2^31 + 2^30 + ... + 2^0, add up to 2^32 - 1: every IPv4 address but the
        // excluded one.
        assertEquals(BigInteger.ONE.shiftLeft(32).subtract(BigInteger.ONE), covered);
        assertEquals("0.0.0.0", merged.get(0).getAddress());
        assertEquals(1, merged.get(0).prefixLength);

        // Asking for excluded routes returns just the one /32.
        Vector<RouteTable.Route> excluded = table.getRoutes(false);
        assertEquals(1, excluded.size());
        assertEquals("203.0.113.7", excluded.get(0).getAddress());
    }

    @Test
    public void containsStaysWithinOneAddressFamily() throws Exception {
        RouteTable.Route ipv6 = route("2000::", 3, true);
        // 2000::/3 covers addresses whose first three bits are 001, which 2001:db8:: has and
        // fd00:: does not.
        assertTrue(ipv6.contains(route("2001:db8::", 32, true)));
        assertFalse(ipv6.contains(route("fd00::", 8, true)));
        assertFalse(ipv6.contains(route("32.0.0.0", 3, true)));
        assertFalse(route("0.0.0.0", 0, true).contains(ipv6));
    }

    @Test
    public void dnsServerRelaysAQueryToTheUpstreamOverTcp() throws Exception {
        // A 12-byte DNS header: ID 0x1234, recursion desired, one question; the question itself is
        // left out.
        byte[] query = {0x12, 0x34, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0};
        try (ServerSocket upstream = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             DatagramSocket client = new DatagramSocket()) {
            new Thread(() -> {
                // answers each query with its answer bit set, until closed
                while (!upstream.isClosed()) {
                    try (Socket socket = upstream.accept()) {
                        DataInputStream in = new DataInputStream(socket.getInputStream());
                        // DNS over TCP prefixes each message with a two-byte length, read here and
                        // written back with the reply.
                        byte[] received = new byte[in.readUnsignedShort()];
                        in.readFully(received);
                        // Sets the QR bit, marking the message as a response.
                        received[2] |= (byte) 0x80;
                        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                        out.writeShort(received.length);
                        out.write(received);
                    } catch (Exception ignored) {
                    }
                }
            }).start();
            int port;
            // Binding and then closing a socket yields a port that is free for the server to take.
            try (DatagramSocket free = new DatagramSocket()) {
                port = free.getLocalPort();
            }
            DnsServer server = new DnsServer(RuntimeEnvironment.getApplication(), new String[]{"127.0.0.1"},
                    upstream.getLocalPort(), "127.0.0.1", port);
            server.start();

            // the server binds as it starts, so the query is sent until it is answered
            client.setSoTimeout(200);
            // A 200 ms timeout with up to 25 timed-out tries allows about 5 s for the server to
            // come up.
            DatagramPacket answer = new DatagramPacket(new byte[512], 512);
            for (int tries = 0; ; tries++) {
                client.send(new DatagramPacket(query, query.length, InetAddress.getLoopbackAddress(), port));
                try {
                    client.receive(answer);
                    break;
                } catch (SocketTimeoutException e) {
                    assertTrue(tries < 25);
                }
            }
            server.interrupt();
            // The expected reply is the query with the QR bit set, compared over the received
            // length only.
            query[2] |= (byte) 0x80;
            assertArrayEquals(query, Arrays.copyOf(answer.getData(), answer.getLength()));
        }
    }
}
