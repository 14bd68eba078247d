package unnamed;

import java.net.Socket;
import java.util.Vector;

/**
 * What the tunnel's parts share: the log the service and the UDP client write, and the service's
 * socket protection for sockets that must bypass the VPN.
 */
public class VpnBridge {
    public static final LogStore logStore = new LogStore();
    /**
     * Stays null until something assigns it.
     */
    public static SocketProtector socketProtector;

    public interface SocketProtector {
        boolean protect(Socket socket);
    }

    public static class LogStore {
        /**
         * A Vector, so threads can append to it concurrently.
         */
        public final Vector<String> entries = new Vector<>();

        public void addLog(String text) {
            entries.add(text);
        }
    }
}
