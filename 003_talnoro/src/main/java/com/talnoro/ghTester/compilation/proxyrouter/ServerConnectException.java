/*
 * IOException subtype that carries a message together with its underlying cause.
 */
package com.talnoro.ghTester.compilation.proxyrouter;

import java.io.IOException;

public class ServerConnectException extends IOException {

    public ServerConnectException (String msg, Throwable thrown) {
        super(msg, thrown);
    }
}
