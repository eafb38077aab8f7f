/*
 * Matches display names first; only if none matches is the name treated as an address literal and
 * mapped to the interface holding it, otherwise null.
 */
package netif;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;

/**
 * Finds an interface by its display name or by one of its addresses.
 */
public class InterfaceFinder {
	public static NetworkInterface lookup(String name) throws SocketException {
		for (NetworkInterface iface : Collections.list(NetworkInterface.getNetworkInterfaces()))
			if (name.equals(iface.getDisplayName()))
				return iface;
		// Only names starting with a digit or containing a colon reach the address lookup.
		if (!Character.isDigit(name.charAt(0)) && name.indexOf(':') < 0)
			return null;
		try {
			return NetworkInterface.getByInetAddress(InetAddress.getByName(name));
		} catch (UnknownHostException ex) {
			return null;
		}
	}
}
