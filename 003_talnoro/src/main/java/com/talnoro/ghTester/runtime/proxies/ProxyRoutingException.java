/*
 * Checked exception that carries a message and the underlying cause of a proxy routing failure.
 */
package com.talnoro.ghTester.runtime.proxies;

public class ProxyRoutingException extends Exception {

	public ProxyRoutingException(String msg, Throwable exp) {
		super(msg, exp);
	}

}
