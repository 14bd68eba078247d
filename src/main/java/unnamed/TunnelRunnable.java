package unnamed;

import renz.javacodez.vpn.service.SSHTunnelService;

/**
 * Connects the tunnel; a failed first try goes on in the service's reconnect loop.
 */
public class TunnelRunnable implements Runnable {
    public final SSHTunnelService service;

    public TunnelRunnable(SSHTunnelService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // Any exception from the first attempt, not only an I/O failure, hands over to
        // reconnect().
        try {
            service.connectTunnel();
        } catch (Exception e) {
            service.reconnect();
        }
    }
}
