/*
 * Passes each DNS server error message to the tunnel service's log unchanged.
 */
package unnamed;

import renz.javacodez.vpn.service.SSHTunnelService;

public class DnsListener {
    public final SSHTunnelService service;

    public DnsListener(SSHTunnelService service) {
        this.service = service;
    }

    public void onError(String message) {
        service.log(message);
    }
}
