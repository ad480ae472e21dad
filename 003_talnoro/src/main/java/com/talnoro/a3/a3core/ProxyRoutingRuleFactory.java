package com.talnoro.a3.a3core;

import com.ibm.rational.rit.spi.common.util.Log;
import com.talnoro.config.Config;

/**
 * Creates the router that sends the traffic of a test transport to a stub's transport.
 */
public interface ProxyRoutingRuleFactory {

	class FactoryException extends Exception {
		private static final long serialVersionUID = 1L;

		public FactoryException(final String message) {
			super(message);
		}

		public FactoryException(final String message, final Throwable cause) {
			super(message, cause);
		}
	}

	Router create(Log log, Config subscriberConfig, Transport testTransport, Transport stubTransport, String resourceID) throws FactoryException;
}
