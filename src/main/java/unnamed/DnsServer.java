/*
 * Runs as a thread that receives UDP queries on the listen address and relays each to the upstream
 * servers in order, sending back the first answer. The loop runs until interrupted; interrupt also
 * closes the socket so a blocked receive ends. Errors go to listener, which is called without a
 * null check.
 */
package unnamed;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

/**
 * Answers DNS queries sent to it over UDP by asking the servers in turn over TCP (each message
 * behind its two-byte length), through sockets kept off the VPN.
 */
public class DnsServer extends Thread {
    public final Context context;
    public final String[] servers;
    public final int serverPort;
    public final String listenAddress;
    public final int listenPort;
    public DnsListener listener;
    public DatagramSocket socket;

    public DnsServer(Context context, String[] servers, int serverPort, String listenAddress, int listenPort) {
        this.context = context;
        this.servers = servers;
        this.serverPort = serverPort;
        this.listenAddress = listenAddress;
        this.listenPort = listenPort;
    }

    @Override
    public void run() {
        try {
            // Binding inside run means a busy or invalid listen address ends the thread and is
            // reported through listener.
            socket = new DatagramSocket(new InetSocketAddress(listenAddress, listenPort));
            // One buffer serves every query, so each query is copied out at its received length
            // before resolving.
            byte[] buffer = new byte[4096];
            while (!isInterrupted()) {
                DatagramPacket query = new DatagramPacket(buffer, buffer.length);
                socket.receive(query);
                byte[] answer = resolve(Arrays.copyOf(query.getData(), query.getLength()));
                if (answer != null) {
                    socket.send(new DatagramPacket(answer, answer.length, query.getSocketAddress()));
                }
            }
        } catch (IOException e) {
            // interrupt closes the socket, which makes receive throw; that expected exception is
            // not reported.
            if (!isInterrupted()) {
                listener.onError(e.getMessage());
            }
        }
    }

    public byte[] resolve(byte[] query) {
        for (String server : servers) {
            try (Socket upstream = new Socket()) {
                if (VpnBridge.socketProtector != null) {
                    VpnBridge.socketProtector.protect(upstream);
                }
                upstream.connect(new InetSocketAddress(server, serverPort), 5000);
                upstream.setSoTimeout(5000);
                DataOutputStream out = new DataOutputStream(upstream.getOutputStream());
                out.writeShort(query.length);
                out.write(query);
                out.flush();
                DataInputStream in = new DataInputStream(upstream.getInputStream());
                // The reply's two-byte length, read unsigned, sizes the buffer; readFully fails on
                // a short reply, which counts as this server failing.
                byte[] answer = new byte[in.readUnsignedShort()];
                in.readFully(answer);
                return answer;
            } catch (IOException e) {
                // Any failure moves on to the next server; null after all of them fail means the
                // query gets no answer.
                listener.onError(server + ": " + e.getMessage());
            }
        }
        return null;
    }

    @Override
    public void interrupt() {
        super.interrupt();
        if (socket != null) {
            socket.close();
        }
    }
}
