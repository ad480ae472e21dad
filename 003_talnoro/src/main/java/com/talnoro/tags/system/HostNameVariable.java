/*
 * Resolves the local machine's host name on each read, and answers "localhost" when the lookup
 * fails.
 */
package com.talnoro.tags.system;

import java.net.InetAddress;
import java.net.UnknownHostException;

/** The name of this machine. */
public class HostNameVariable extends SystemVariable {

	public HostNameVariable() {
		super("SYSTEM/HOST_NAME", "The name of the machine running the test"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public String getValue() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (final UnknownHostException e) {
			return "localhost"; //$NON-NLS-1$
		}
	}
}
