package de.blinkt.openvpn.core;

import renz.javacodez.vpn.service.SSHTunnelService;

public class OpenVPNService {
    /**
     * The UDP client failed, so the tunnel it carries is stopped.
     */
    public static void onProcessError(SSHTunnelService service) {
        service.stopTunnel();
    }
}
