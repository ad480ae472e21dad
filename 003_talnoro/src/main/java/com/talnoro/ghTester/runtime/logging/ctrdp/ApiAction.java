/*
 * Generic action step type that adds nothing to the common action contract.
 */
package com.talnoro.ghTester.runtime.logging.ctrdp;

public interface ApiAction extends ApiAbstractAction {}
