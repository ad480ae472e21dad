/*
 * Stand-in for SAP JCo (distributed only by SAP, not served by any registry): a small working
 * JCo over the SAP stand-in of this machine (com.sap.conn.jco.standin.SapStandIn).
 */
package com.sap.conn.jco.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Ready-made handler factories. */
public final class DefaultServerHandlerFactory {

	private DefaultServerHandlerFactory() {
	}

	/** Chooses handlers by function name, as registered. */
	public static class FunctionHandlerFactory implements JCoServerFunctionHandlerFactory {
		private final Map<String, JCoServerFunctionHandler> handlers = new ConcurrentHashMap<>();

		public void registerHandler(String functionName, JCoServerFunctionHandler handler) {
			handlers.put(functionName.toUpperCase(), handler);
		}

		public void unregisterHandler(String functionName) {
			handlers.remove(functionName.toUpperCase());
		}

		@Override
		public JCoServerFunctionHandler getCallHandler(JCoServerContext context, String functionName) {
			return handlers.get(functionName.toUpperCase());
		}
	}
}
