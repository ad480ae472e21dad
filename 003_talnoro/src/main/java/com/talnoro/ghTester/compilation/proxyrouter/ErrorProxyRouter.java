/*
 * Stands in for a router that routes nothing. Starting it passes its message to the listener as a
 * warning, and stopping it only logs.
 */
package com.talnoro.ghTester.compilation.proxyrouter;

import com.talnoro.config.Config;
import com.talnoro.ghTester.runtime.proxies.ProxyRouter;
import com.talnoro.ghTester.system.console.ConsoleCategory;
import com.greenhat.vie.comms.proxy.Proxy;

import java.util.logging.Logger;

public class ErrorProxyRouter implements ProxyRouter {
    
    private static Logger s_logger = Logger.getLogger(ErrorProxyRouter.class.getName());

    public static ProxyRouter getInstance(String message) {
        return new ErrorProxyRouter(message);
    }

    final String m_message;
    
    private ErrorProxyRouter(String message){
        m_message = message;
    }
    
    @Override
    public void start(EventListener listener) {
        s_logger.finest("ErrorProxyRouter: start");
        // The message is sent on every start call, not once per instance.
        listener.onEvent(ConsoleCategory.WARNING, m_message);
    }

    @Override
    public void stop() {
        s_logger.finest("ErrorProxyRouter: stop");
    }

    @Override
    public Proxy.ProxyType getType() {
        s_logger.finest("ErrorProxyRouter: getType");
        // No proxy type is reported, and the subscribe config below is passed back unchanged.
        return null;
    }

    @Override
    public Config modifySubscribeConfigForProxy(Config subscribeConfig) {
        return subscribeConfig;
    }
}
