/*
 * Wraps InetAddress lookups so that failures become fixed fallbacks or log lines instead of
 * exceptions. getIP and getLocalHost return plain strings, and dumpNetworkInfos writes to the
 * debug log.
 */
package base;

import java.net.InetAddress;

/**
 * Network helpers over java.net.InetAddress. None of them throws; they are used in error texts
 * and log lines.
 */
public class ANnetBase {

    private static final String sectionN = "ANnetBase";

    /** IP address of host, or "unknown" when it cannot be resolved. */
    public static String getIP(String host) {
        try {
            // Resolves by name, so a host given as a numeric address string comes back unchanged.
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            return "unknown";
        }
    }

    /** The local host as "name/ip", or null when it cannot be determined. */
    public static String getLocalHost() {
        try {
            return InetAddress.getLocalHost().toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** Logs name, canonical name and all addresses of host. */
    public static void dumpNetworkInfos(String host) {
        try {
            InetAddress[] addrs = InetAddress.getAllByName(host);
            ANlogger.debug(sectionN + ": " + host + ", canonical name="
                    + addrs[0].getCanonicalHostName());
            for (InetAddress addr : addrs) {
                ANlogger.debug(sectionN + ":    address " + addr.getHostAddress());
            }
        } catch (Exception e) {
            ANlogger.debug(sectionN + ": " + host + " cannot be resolved: " + e.getMessage());
        }
    }
}
