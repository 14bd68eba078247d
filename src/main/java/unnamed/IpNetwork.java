/*
 * Parses an address with its prefix and derives the network's first and last addresses as unsigned
 * numbers; toAddress turns such a number back into address text.
 */
package unnamed;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * An IPv4 or IPv6 network: an address and the length of its prefix.
 */
public class IpNetwork {
    public final InetAddress address;
    public final int prefixLength;
    public final int metric;

    public IpNetwork(String address, int prefixLength, int metric) throws UnknownHostException {
        this.address = InetAddress.getByName(address);
        this.prefixLength = prefixLength;
        this.metric = metric;
    }

    /**
     * 32 for IPv4, 128 for IPv6.
     */
    public int getBits() {
        return address.getAddress().length * 8;
    }

    public BigInteger getFirst() {
        int hostBits = getBits() - prefixLength;
        return new BigInteger(1, address.getAddress()).shiftRight(hostBits).shiftLeft(hostBits);
    }

    public BigInteger getLast() {
        // Adds the block size less one: /24 adds 255, giving 192.168.1.255.
        return getFirst().add(BigInteger.ONE.shiftLeft(getBits() - prefixLength)).subtract(BigInteger.ONE);
    }

    public static String toAddress(BigInteger value, int bits) throws UnknownHostException {
        byte[] raw = value.toByteArray();
        byte[] bytes = new byte[bits / 8];
        int length = Math.min(raw.length, bytes.length);
        // Right-aligns the value into bits/8 bytes, dropping a leading sign byte from toByteArray
        // and zero-padding shorter values.
        System.arraycopy(raw, raw.length - length, bytes, bytes.length - length, length);
        return InetAddress.getByAddress(bytes).getHostAddress();
    }
}
