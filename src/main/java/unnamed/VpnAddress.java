package unnamed;

/**
 * The VPN interface's own private IPv4 address in 10.0.<subnet>.0/24: the address given, or .1 when
 * none is; the peer (router) that the packet relay answers as is .2.
 */
public class VpnAddress {
    public final int subnet;
    public final String address;

    public VpnAddress(int subnet, String address) {
        this.subnet = subnet;
        this.address = address != null ? address : "10.0." + subnet + ".1";
    }

    public int getPrefixLength() {
        return 24;
    }

    public String getPeerAddress() {
        return "10.0." + subnet + ".2";
    }
}
