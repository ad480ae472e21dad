package com.greenhat.vie.comms.util;

/** Helpers shared by the clients of the proxies. */
public final class Utils {

	private Utils() {
	}

	/** @return the URL to which a proxy posts the events it records, on the given event server */
	public static String getDefaultVIERecordingUrl(final String host, final int port) {
		final String h = host.indexOf(':') >= 0 && !host.startsWith("[") ? "[" + host + "]" : host;
		return "http://" + h + ":" + port + "/";
	}
}
