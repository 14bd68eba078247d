/*
 * Runs the tunnel service's connectTunnel against a real in-process Apache MINA SSHD server,
 * reached only through a one-shot HTTP proxy thread. Each test writes the service's preferences
 * and lets connectTunnel fail on a worker thread. It then reads which request header the proxy saw
 * and whether the server completed a key exchange, counted by a semaphore. The server, the proxy
 * socket and the service are rebuilt before every test and closed after it.
 */
package renz.javacodez.vpn.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.apache.sshd.common.session.Session;
import org.apache.sshd.common.session.SessionListener;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.PreferenceStore;
import unnamed.StringTable;

/**
 * SSH through an HTTP proxy with a payload: a small proxy here answers the payload and joins the
 * connection to an in-process SSH server. Password auth can't pass, its method name being hidden.
 */
@RunWith(RobolectricTestRunner.class)
public class SshConnectionTest {
    private SshServer sshServer;
    /**
     * Gets one permit per completed key exchange, so each tryAcquire consumes exactly one
     * handshake.
     */
    private final Semaphore handshakes = new Semaphore(0);
    private ServerSocket proxy;
    /**
     * Request headers the proxy has read, one per accepted connection, in order.
     */
    private final LinkedBlockingQueue<String> payloads = new LinkedBlockingQueue<>();
    private SSHTunnelService service;

    @Before
    public void startServers() throws IOException {
        sshServer = SshServer.setUpDefaultServer();
        sshServer.setHost("127.0.0.1");
        // Port 0 lets the system pick a free port; getPort gives the real one once the server has
        // started.
        sshServer.setPort(0);
        sshServer.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sshServer.setPasswordAuthenticator((username, password, session) -> true);
        sshServer.addSessionListener(new SessionListener() {
            @Override
            public void sessionEvent(Session session, Event event) {
                if (event == Event.KexCompleted) {
                    handshakes.release();
                }
            }
        });
        sshServer.start();
        proxy = new ServerSocket(0);
        service = Robolectric.buildService(SSHTunnelService.class).create().get();
    }

    @After
    public void stopServers() throws IOException {
        if (service.connection != null) {
            service.connection.close();
        }
        proxy.close();
        sshServer.stop(true);
    }

    /** Answers one payload with the given status line; on 200 joins the client to the SSH server. */
    private void proxyOnce(String statusLine) {
        new Thread(() -> {
            try (Socket client = proxy.accept()) {
                InputStream in = client.getInputStream();
                ByteArrayOutputStream header = new ByteArrayOutputStream();
                // Reads byte by byte up to the blank line that ends an HTTP header, so nothing
                // beyond the header is taken from the stream that is later piped to the SSH
                // server.
                while (!header.toString(StandardCharsets.UTF_8).endsWith("\r\n\r\n")) {
                    header.write(in.read());
                }
                payloads.add(header.toString(StandardCharsets.UTF_8));
                // The status line plus an empty line makes up the whole response; no headers are
                // sent.
                client.getOutputStream().write((statusLine + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                // Both success lines used here contain " 200 "; the 403 line does not, so that
                // client socket is simply closed.
                if (statusLine.contains(" 200 ")) {
                    try (Socket ssh = new Socket("127.0.0.1", sshServer.getPort())) {
                        // Client-to-server bytes are copied on a second thread while this one
                        // copies server-to-client; the pipe ends when the SSH server closes its
                        // side.
                        new Thread(() -> {
                            try {
                                in.transferTo(ssh.getOutputStream());
                            } catch (IOException ignored) {
                            }
                        }).start();
                        ssh.getInputStream().transferTo(client.getOutputStream());
                    }
                }
            } catch (IOException ignored) {
            }
        }).start();
    }

    private void connect(boolean customPayload) throws Exception {
        // Writes the settings through a fresh store's editor and commits them at once. Port 2200
        // is only the target named to the proxy, since the proxy joins to the SSH server's real
        // port. The payload's bare LF line ends reach the proxy as CRLF when the custom payload is
        // on.
        new PreferenceStore(service).editor
                .putInt(PreferenceStore.TUNNEL_TYPE, 1)
                .putInt(PreferenceStore.CONNECTION_MODE, 2)
                .putString(PreferenceStore.SERVER_HOST, "127.0.0.1")
                .putInt(PreferenceStore.SERVER_PORT, 2200)
                .putString(PreferenceStore.PROXY_HOST, "127.0.0.1")
                .putString(PreferenceStore.PROXY_PORT, String.valueOf(proxy.getLocalPort()))
                .putString(PreferenceStore.PAYLOAD, "GET / HTTP/1.1\nHost: tunnel.test\nUpgrade: websocket\n\n")
                .putBoolean(StringTable.lookup(-4473543175053L), customPayload)
                .commit();
        // Replaces the service's settings so it reads the values just committed.
        service.settings = new PreferenceStore(service);
        // connectTunnel blocks, so it runs on its own thread with a 60 s limit; in every test here
        // it ends by throwing a plain Exception, and the exact class is checked.
        ExecutionException failed = assertThrows(ExecutionException.class,
                () -> Executors.newSingleThreadExecutor().submit(() -> {
                    service.connectTunnel();
                    return null;
                }).get(60, TimeUnit.SECONDS));
        assertEquals(Exception.class, failed.getCause().getClass());
    }

    @Test
    public void sendsThePayloadThroughTheProxyAndReachesTheSshServer() throws Exception {
        proxyOnce("HTTP/1.1 200 Connection established");
        connect(false);
        // With the custom payload off, the request is a CONNECT to the configured host and port
        // with a matching Host header.
        assertEquals("CONNECT 127.0.0.1:2200 HTTP/1.1\r\nHost: 127.0.0.1:2200\r\n\r\n", payloads.take());
        assertTrue(handshakes.tryAcquire(10, TimeUnit.SECONDS));

        service.connection.close();
        proxyOnce("HTTP/1.1 200 OK");
        connect(true);
        assertEquals("GET / HTTP/1.1\r\nHost: tunnel.test\r\nUpgrade: websocket\r\n\r\n", payloads.take());
        assertTrue(handshakes.tryAcquire(10, TimeUnit.SECONDS));
    }

    @Test
    public void aFailedLoginClosesTheSessionAndAChangedHostKeyIsRefused() throws Exception {
        proxyOnce("HTTP/1.1 200 Connection established");
        connect(false);
        assertTrue(handshakes.tryAcquire(10, TimeUnit.SECONDS));
        // Waits up to 100 × 100 ms = 10 s for the server to close the session after the failed
        // login.
        for (int i = 0; i < 100 && !sshServer.getActiveSessions().isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(0, sshServer.getActiveSessions().size());

        // the same host, now with another key, is refused before the connection is up
        sshServer.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        // Reset so the assertion below sees only what the second attempt sets.
        service.tunnelRunning = false;
        proxyOnce("HTTP/1.1 200 Connection established");
        connect(false);
        assertFalse(service.tunnelRunning);
    }

    @Test
    public void aProxyThatRefusesStopsTheTunnelBeforeSsh() throws Exception {
        proxyOnce("HTTP/1.1 403 Forbidden");
        connect(false);
        // The proxy received the CONNECT but refused it, so no SSH session was opened and no key
        // exchange was counted.
        assertTrue(payloads.take().startsWith("CONNECT 127.0.0.1:2200 "));
        assertEquals(0, sshServer.getActiveSessions().size());
        assertEquals(0, handshakes.availablePermits());
    }
}
