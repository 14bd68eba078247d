package unnamed;

import com.trilead.ssh2.ProxyData;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import renz.javacodez.vpn.service.SSHTunnelService;

/**
 * Opens the SSH connection's socket through a proxy: a SOCKS server, or an HTTP proxy that is sent
 * the payload (the custom one when that setting is on, else a plain CONNECT) and must answer 200.
 */
public class TunnelProxyData implements ProxyData {
    public final SSHTunnelService service;
    public final String proxyHost;
    public final int proxyPort;
    public final boolean socks;

    public TunnelProxyData(SSHTunnelService service, String proxyHost, int proxyPort, boolean socks) {
        this.service = service;
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.socks = socks;
    }

    @Override
    public Socket openConnection(String hostname, int port, int connectTimeout) throws IOException {
        InetSocketAddress proxyAddress = new InetSocketAddress(proxyHost, proxyPort);
        // The SOCKS socket reaches the target through the proxy itself; the HTTP socket connects
        // to the proxy and talks to it below.
        Socket socket = socks ? new Socket(new Proxy(Proxy.Type.SOCKS, proxyAddress)) : new Socket();
        // Protected before it connects, so the connection to the proxy is made outside the VPN.
        service.protect(socket);
        if (socks) {
            // createUnresolved leaves the host name for the SOCKS proxy to resolve.
            socket.connect(InetSocketAddress.createUnresolved(hostname, port), connectTimeout);
            return socket;
        }
        socket.connect(proxyAddress, connectTimeout);

        PreferenceStore settings = service.settings;
        String target = hostname + ":" + port;
        // The custom payload is sent as stored; the target host and port are not put into it here.
        String payload = settings.isCustomPayloadEnabled()
                ? settings.getPayload()
                : "CONNECT " + target + " HTTP/1.1\nHost: " + target + "\n\n";
        // Turns each bare \n into \r\n and leaves an existing \r\n as one: "a\nb\r\n" gives
        // "a\r\nb\r\n".
        socket.getOutputStream().write(payload.replaceAll("\r?\n", "\r\n").getBytes(StandardCharsets.UTF_8));
        socket.getOutputStream().flush();

        // the reply header is read byte by byte, so nothing of the SSH stream after it is taken
        InputStream in = socket.getInputStream();
        String status = readLine(in);
        // Reads and drops header lines up to the blank line that ends the header.
        for (String line = status; !line.isEmpty(); line = readLine(in)) {
        }
        String[] parts = status.split(" ");
        // Only the status code counts: "HTTP/1.1 200 Connection established" passes, while any
        // other code, or a line without a space, closes the socket and throws with the status
        // line.
        if (parts.length < 2 || !parts[1].equals("200")) {
            socket.close();
            throw new IOException(status);
        }
        return socket;
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        // A \r is dropped wherever it appears, and the end of the stream before a \n throws
        // instead of giving a partial line.
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c == -1) {
                throw new EOFException();
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }
}
