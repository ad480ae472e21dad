/*
 * Assert-true action step that uses the common action end event.
 */
package com.talnoro.ghTester.runtime.logging.ctrdp;

public interface ApiAssertTrueAction extends ApiAbstractAction {}
