/*
 * Builds an OpenVpnThread for the tunnel service, with a ServiceProcessListener bound to that same
 * service.
 */
package unnamed;

import de.blinkt.openvpn.core.OpenVpnThread;
import de.blinkt.openvpn.core.ServiceProcessListener;

import renz.javacodez.vpn.service.SSHTunnelService;

/**
 * The service's UDP client thread.
 */
public class AuthThread extends OpenVpnThread {
    public AuthThread(SSHTunnelService service) {
        super(service, new ServiceProcessListener(service));
    }
}
