/*
 * A single shared router that does nothing: start and stop are empty, it reports no proxy type,
 * and the subscribe config passes through unchanged.
 */
package com.talnoro.ghTester.compilation.proxyrouter;

import com.talnoro.config.Config;
import com.talnoro.ghTester.runtime.proxies.ProxyRouter;
import com.talnoro.ghTester.runtime.proxies.ProxyRoutingException;
import com.greenhat.vie.comms.proxy.Proxy;

public enum NullProxyRouter implements ProxyRouter {
    INSTANCE;
    
    @Override
    public void start(EventListener listener) throws ProxyRoutingException {
    }

    @Override
    public void stop() throws ProxyRoutingException {	
    }

    @Override
    public Proxy.ProxyType getType() {
    	return null;
    }

    @Override
    public Config modifySubscribeConfigForProxy(Config subscribeConfig) {
    	return subscribeConfig;
    }
}
