package com.greenhat.vie.comms.proxy.util;

import com.greenhat.vie.comms.proxy.Proxy;

/** Helpers for the rules sent to the proxies. */
public final class ProxyRuleUtils {

	private ProxyRuleUtils() {
	}

	/** @return the name under which users know the proxy of the given type */
	public static String getProxyTypeDisplayName(final Proxy.ProxyType type) {
		switch (type) {
		case CTG:
			return "CICS Transaction Gateway";
		case SAP_RFC:
			return "SAP RFC";
		case SIB:
			return "Service Integration Bus";
		default:
			return type.name();
		}
	}
}
