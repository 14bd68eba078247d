/*
 * Appends each status line to VpnBridge's shared log store.
 */
package de.blinkt.openvpn.core;

import unnamed.VpnBridge;

public class StatusLog {
    public static void log(String line) {
        VpnBridge.logStore.addLog(line);
    }
}
