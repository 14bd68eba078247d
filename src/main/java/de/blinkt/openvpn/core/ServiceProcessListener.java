package de.blinkt.openvpn.core;

import renz.javacodez.vpn.service.SSHTunnelService;

/**
 * Ties a UDP client thread to the service it reports to.
 */
public class ServiceProcessListener implements OpenVpnThread.ProcessListener {
    /**
     * Set once in the constructor and never replaced.
     */
    public final SSHTunnelService service;

    public ServiceProcessListener(SSHTunnelService service) {
        this.service = service;
    }
}
