/*
 * Wraps an optional Router behind a do-nothing base so callers can start, stop and adjust
 * subscribe configs without null checks; valueOf gives the shared NONE for a null router, else an
 * instance that forwards those calls.
 */
package com.talnoro.ghTester.runtime.proxies;

import com.talnoro.a3.a3core.Router;
import com.talnoro.config.Config;
import com.talnoro.ghTester.system.console.ConsoleCategory;
import com.greenhat.vie.comms.proxy.Proxy;

public abstract class ProxyRouter {
	public static final ProxyRouter NONE = new ProxyRouter() {
	};

	public static interface EventListener {
		void onEvent(ConsoleCategory category, String message);
	}

	public void start(EventListener l) throws Router.RoutingException {
	}

	public void stop() throws Router.RoutingException {
	}

	/**
	 * Null in both built-in variants, as neither overrides it.
	 */
	public Proxy.ProxyType getType() {
		return null;
	}

	public Config modifySubscribeConfig(Config cfg) {
		return cfg;
	}

	public static ProxyRouter valueOf(final Router router) {
		return router == null ? NONE : new ProxyRouter() {
			@Override
			public void start(EventListener l) throws Router.RoutingException {
				// The listener goes unused here.
				router.start();
			}

			@Override
			public void stop() throws Router.RoutingException {
				router.stop();
			}

			@Override
			public Config modifySubscribeConfig(Config sourceConfig) {
				return router.modifySubscribeConfig(sourceConfig);
			}
		};
	}
}
