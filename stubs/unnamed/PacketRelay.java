// Stand-in for the native tun2socks engine, which can't be had here: it keeps its arguments, says
// that it runs and that it stopped, and relays no packets.
package unnamed;

import android.os.ParcelFileDescriptor;

import renz.javacodez.vpn.service.SSHTunnelService;

public class PacketRelay extends Thread {
    public final SSHTunnelService service;
    public final ParcelFileDescriptor tunnelInterface;
    public final int mtu;
    public final String router;
    public final String netmask;
    public final String socksServer;
    public final String udpgwServer;
    public final String dnsgwServer;
    public final boolean transparentDns;
    public RelayListener listener;

    public PacketRelay(SSHTunnelService service, ParcelFileDescriptor tunnelInterface, int mtu, String router,
                       String netmask, String socksServer, String udpgwServer, String dnsgwServer,
                       boolean transparentDns) {
        this.service = service;
        this.tunnelInterface = tunnelInterface;
        this.mtu = mtu;
        this.router = router;
        this.netmask = netmask;
        this.socksServer = socksServer;
        this.udpgwServer = udpgwServer;
        this.dnsgwServer = dnsgwServer;
        this.transparentDns = transparentDns;
    }

    @Override
    public void run() {
        // The listener must be set before start(), since run() calls it without a null check.
        // Interrupting the thread is the only way to reach the stopped status.
        listener.onStatus("packet relay (stand-in) runs towards " + socksServer);
        try {
            while (!isInterrupted()) {
                Thread.sleep(1000);
            }
        } catch (InterruptedException ignored) {
        }
        listener.onStatus("packet relay (stand-in) stopped");
    }
}
