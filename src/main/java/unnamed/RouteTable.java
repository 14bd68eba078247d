package unnamed;

import java.math.BigInteger;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The VPN's routes: networks to send through the tunnel (included) and networks to keep off it
 * (excluded).
 */
public class RouteTable {
    /**
     * Both kinds of route are kept in one list and told apart by Route.included.
     */
    public final Vector<Route> routes = new Vector<>();

    public static class Route {
        public final IpNetwork network;
        public final boolean included;
        /**
         * A copy of the network's prefix length, fixed when the route is made.
         */
        public final int prefixLength;

        public Route(IpNetwork network, boolean included) {
            this.network = network;
            this.included = included;
            this.prefixLength = network.prefixLength;
        }

        public String getAddress() {
            return network.address.getHostAddress();
        }

        /**
         * True when the other route's network lies inside this one; IPv4 and IPv6 never contain
         * each other.
         */
        public boolean contains(Route other) {
            return network.getBits() == other.network.getBits()
                    && network.getFirst().compareTo(other.network.getFirst()) <= 0
                    && network.getLast().compareTo(other.network.getLast()) >= 0;
        }
    }

    public Vector<Route> getRoutes(boolean included) {
        Vector<Route> selected = new Vector<>();
        for (Route route : routes) {
            if (route.included == included) {
                selected.add(route);
            }
        }
        return selected;
    }

    /**
     * The included networks less the excluded ones, as the fewest CIDR blocks that cover exactly
     * what is left, IPv4 first.
     */
    public Vector<Route> getMergedRoutes() throws UnknownHostException {
        Vector<Route> merged = new Vector<>();
        // IPv4 is done fully before IPv6, and the two families never mix.
        for (int bits : new int[]{32, 128}) {
            // included ranges [first, last], sorted and joined where they overlap or touch
            List<BigInteger[]> ranges = new ArrayList<>();
            for (Route route : getRoutes(true)) {
                if (route.network.getBits() == bits) {
                    ranges.add(new BigInteger[]{route.network.getFirst(), route.network.getLast()});
                }
            }
            // Sorted by start, so each range only needs checking against the last joined one.
            ranges.sort((a, b) -> a[0].compareTo(b[0]));
            List<BigInteger[]> left = new ArrayList<>();
            for (BigInteger[] range : ranges) {
                BigInteger[] previous = left.isEmpty() ? null : left.get(left.size() - 1);
                // Joins a range that starts no later than one past the previous end: [0,9] and
                // [10,20] become [0,20].
                if (previous != null && previous[1].add(BigInteger.ONE).compareTo(range[0]) >= 0) {
                    // max because the new range may end inside the old one.
                    previous[1] = previous[1].max(range[1]);
                } else {
                    left.add(range);
                }
            }
            // each excluded network cuts the ranges into what lies below and above it
            for (Route route : getRoutes(false)) {
                if (route.network.getBits() != bits) {
                    continue;
                }
                // below can be -1 and above can be 2^bits at the edges of the space; the checks
                // below then simply keep nothing on that side.
                BigInteger below = route.network.getFirst().subtract(BigInteger.ONE);
                BigInteger above = route.network.getLast().add(BigInteger.ONE);
                List<BigInteger[]> cut = new ArrayList<>();
                for (BigInteger[] range : left) {
                    // Keeps what lies below the excluded network: [0,99] less [40,59] leaves
                    // [0,39] and [60,99].
                    if (range[0].compareTo(range[1].min(below)) <= 0) {
                        cut.add(new BigInteger[]{range[0], range[1].min(below)});
                    }
                    if (range[0].max(above).compareTo(range[1]) <= 0) {
                        cut.add(new BigInteger[]{range[0].max(above), range[1]});
                    }
                }
                left = cut;
            }
            // each range as the largest aligned blocks that fit, from its start
            for (BigInteger[] range : left) {
                BigInteger start = range[0];
                while (start.compareTo(range[1]) <= 0) {
                    int hostBits = start.signum() == 0 ? bits : start.getLowestSetBit();
                    while (start.add(BigInteger.ONE.shiftLeft(hostBits)).subtract(BigInteger.ONE).compareTo(range[1]) > 0) {
                        hostBits--;
                    }
                    // Every merged route gets metric 1.
                    merged.add(new Route(new IpNetwork(IpNetwork.toAddress(start, bits), bits - hostBits, 1), true));
                    start = start.add(BigInteger.ONE.shiftLeft(hostBits));
                }
            }
        }
        return merged;
    }
}
