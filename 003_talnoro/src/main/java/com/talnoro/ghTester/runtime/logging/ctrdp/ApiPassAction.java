/*
 * Pass action step type that closes with the common verdict event.
 */
package com.talnoro.ghTester.runtime.logging.ctrdp;

public interface ApiPassAction extends ApiAbstractAction {}
