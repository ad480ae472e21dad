package com.talnoro.a3.a3core;

import com.talnoro.config.Config;

/**
 * Routes the traffic of a service to a stub while the stub runs.
 */
public interface Router {

	class RoutingException extends Exception {
		private static final long serialVersionUID = 1L;

		public RoutingException(final String message) {
			super(message);
		}

		public RoutingException(final String message, final Throwable cause) {
			super(message, cause);
		}
	}

	void start() throws RoutingException;

	void stop() throws RoutingException;

	/** @return the subscriber configuration with which the stub receives the routed traffic */
	Config modifySubscribeConfig(Config subscribeConfig);
}
