package com.talnoro.utils.net;

import java.net.IDN;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts internationalised host names between their Unicode form, which users type and see,
 * and their ASCII (punycode) form, which the network uses. Text that is no host name (such as
 * a tag reference) is left as it is.
 */
public final class IDNUtils {

	/** The host of "scheme://[user@]host[:port]..." (IPv6 literals are left alone). */
	private static final Pattern HOST_IN_URI = Pattern.compile("//(?:[^@/?#]*@)?([^/:?#\\[\\]@;,]+)");

	private IDNUtils() {
	}

	public static String encodeHost(final String host) {
		if (host == null || host.isEmpty()) {
			return host;
		}
		try {
			return IDN.toASCII(host, IDN.ALLOW_UNASSIGNED);
		} catch (final IllegalArgumentException e) {
			return host;
		}
	}

	public static String decodeHost(final String host) {
		if (host == null || host.isEmpty()) {
			return host;
		}
		try {
			return IDN.toUnicode(host, IDN.ALLOW_UNASSIGNED);
		} catch (final IllegalArgumentException e) {
			return host;
		}
	}

	/** The URI (or JDBC URL) with its host in ASCII form. */
	public static String encodeHostWithinURI(final String uri) {
		return replaceHost(uri, true);
	}

	/** The URI (or JDBC URL) with its host in Unicode form. */
	public static String decodeHostWithinURI(final String uri) {
		return replaceHost(uri, false);
	}

	private static String replaceHost(final String uri, final boolean encode) {
		if (uri == null) {
			return null;
		}
		final Matcher m = HOST_IN_URI.matcher(uri);
		if (!m.find()) {
			return uri;
		}
		final String host = m.group(1);
		final String converted = encode ? encodeHost(host) : decodeHost(host);
		return uri.substring(0, m.start(1)) + converted + uri.substring(m.end(1));
	}
}
