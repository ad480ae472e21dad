package com.greenhat.vie.comms.proxy.util;

import com.talnoro.utils.net.IDNUtils;

/** Host name conversion for the proxies' registration files; the work is IDNUtils'. */
public final class Java5SafeIDNUtils {

	private Java5SafeIDNUtils() {
	}

	public static String encodeHostWithinURI(final String uri) {
		return IDNUtils.encodeHostWithinURI(uri);
	}
}
