/*
 * Stand-in for the WebSphere admin client's AdminClientFactory (not served by any registry).
 * No WebSphere server runs here: the client it makes talks to this JVM's own MBean server, and
 * its configuration service (ConfigServiceProxy) keeps the configuration in memory, one per
 * host and port.
 */
package com.ibm.websphere.management;

import java.lang.management.ManagementFactory;
import java.util.Properties;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.QueryExp;

import com.ibm.websphere.management.exception.ConnectorException;

public final class AdminClientFactory {

	private AdminClientFactory() {
	}

	public static AdminClient createAdminClient(Properties props) throws ConnectorException {
		String host = props.getProperty("host");
		String port = props.getProperty("port");
		if (host == null || port == null) {
			throw new ConnectorException("host and port are required");
		}
		return new LocalAdminClient(host + ":" + port);
	}

	static final class LocalAdminClient implements AdminClient {
		private final MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		final String address;

		LocalAdminClient(String address) {
			this.address = address;
		}

		@Override
		public Set<ObjectName> queryNames(ObjectName name, QueryExp query) {
			return server.queryNames(name, query);
		}

		@Override
		public Object invoke(ObjectName name, String operation, Object[] params, String[] signature) throws Exception {
			return server.invoke(name, operation, params, signature);
		}

		@Override
		public String toString() {
			return "AdminClient[" + address + "]";
		}
	}
}
