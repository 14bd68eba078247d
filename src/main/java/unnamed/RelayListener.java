/*
 * Passes each status message to the tunnel service's log unchanged.
 */
package unnamed;

import renz.javacodez.vpn.service.SSHTunnelService;

public class RelayListener {
    public final SSHTunnelService service;

    public RelayListener(SSHTunnelService service) {
        this.service = service;
    }

    public void onStatus(String message) {
        service.log(message);
    }
}
