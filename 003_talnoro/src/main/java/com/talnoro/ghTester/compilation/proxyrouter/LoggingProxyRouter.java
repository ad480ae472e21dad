/*
 * A proxy router that sets up no routing: starting it only reports its fixed message to the
 * listener as a warning.
 */
package com.talnoro.ghTester.compilation.proxyrouter;

import com.talnoro.ghTester.runtime.proxies.ProxyRouter;
import com.talnoro.ghTester.system.console.ConsoleCategory;

public class LoggingProxyRouter extends ProxyRouter {
    private final String m_message;

    public LoggingProxyRouter(String message) {
        m_message = message;
    }

    @Override
    public void start(EventListener listener) {
        listener.onEvent(ConsoleCategory.WARNING, m_message);
    }
}
