package com.talnoro.ghTester.network.model;

import com.talnoro.ghTester.domainmodel.model.DomainModelManager;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import org.apache.commons.lang.StringUtils;
import org.xbill.DNS.Address;

/**
 * Utilities for the Network Model elements.
 *
 */
public class NetworkModelUtils {

	/**
	 * @return The host for the given URI, or <code>null</code> if the URI is not valid.
	 */
	public static String getHostForURI(String url) {
		// An unparsable URI yields null, and so does a parsable one with no host part, such as a
		// relative path.
		try {
			URI uri = new URI(url);
			return uri.getHost();
		} catch (URISyntaxException ex) {
			return null;
		}
	}

	/**
	 * @return The <code>InetAddress</code> for the given hostname. <code>null</code> is returned if the host name is not valid,
	 *         a name resolution error occurs or the IP address is not valid (wrong number of quads, invalid quad value, etc).
	 */
	public static InetAddress getAddressByName(String hostName) {

		InetAddress result;

		// Null or empty names return null without a lookup.
		if (StringUtils.isNotEmpty(hostName)) {
			try {
				result = Address.getByName(hostName);
			} catch (UnknownHostException e) {
				result = null;
			}
		} else {
			result = null;
		}

		return result;
	}

	/**
	 * IPv4:
	 * @return The subnet address from the given host address i.e. if the given address was "1.2.3.4", then "1.2.3" is returned. If the
	 *         given host address is not in the correct format, then <code>null</code> is returned.
	 *
	 * IPv6:
	 * if the given address was "2001:0db8:0000:0000:0000:0000:0000:0004", then "2001:db8:0:0" is returned.
	 * if the given address was "fedc:ba98:7654:3210:fedc:ba98:7654:3210", then "fedc:ba98:7654:3210" is returned.
	 * If the given host address is not in the correct format, then <code>null</code> is returned.
	 */
	public static String getSubnetAddressFromHostAddress(String hostAddress) {

		String result;

		if (StringUtils.isNotBlank(hostAddress)) {
			// Any colon sends the text down the IPv6 path; IPv4 text never contains one.
			if (hostAddress.indexOf(':') != -1){
				result = getSubnetAddressFromHostAddressV6(hostAddress);
			} else {
				// IPV4 address
				int indexOfLastPeriod = hostAddress.lastIndexOf(".");

				if (indexOfLastPeriod != -1) {
					result = hostAddress.substring(0, indexOfLastPeriod);
				} else {
					result = null;
				}
			}

		} else {
			result = null;
		}

		return result;
	}

	private static String getSubnetAddressFromHostAddressV6(String hostAddress) {

		try {
			// Parsing and then calling getHostAddress gives the full form with no leading zeros,
			// e.g. "2001:0db8::4" becomes "2001:db8:0:0:0:0:0:4".
			InetAddress ia = InetAddress.getByName(hostAddress);
			if (!(ia instanceof Inet6Address)) {
				return null;
			}

			if (ia.isMulticastAddress()) {
				return null;
			}

			hostAddress = ia.getHostAddress();

			int indexOfFourthPeriod = 0;

			// Finds the fourth colon, so the first four groups (a 64-bit prefix) are kept.
			for (int i = 0; i < 4  && indexOfFourthPeriod != -1; i++) {
				indexOfFourthPeriod = hostAddress.indexOf(':', indexOfFourthPeriod + 1);
			}

			if (indexOfFourthPeriod == -1) {
				return null;
			}

			hostAddress = hostAddress.substring(0, indexOfFourthPeriod);

			return hostAddress;

		}catch (UnknownHostException e){
			return null;
		}

	}

	/**
	 * The address is tried first, then the host. If neither resolves, the address is returned
	 * unchanged.
	 */
	public static String seekAddressForHost(String address, String host) {
		InetAddress add = getAddressByName(address);
		if (add == null) add = getAddressByName(host);
		if (add != null) return add.getHostAddress();
		return address;
	}

	public static Collection<String> getListenerSupportedResourceTypes() {
		// Copied so that removing an entry never changes the manager's set.
		Collection<String> resources = new HashSet<>(DomainModelManager.getInstance().getPhysicalTypes());

		resources.remove("probe_resource");

		return Collections.unmodifiableCollection(resources);
	}

}
