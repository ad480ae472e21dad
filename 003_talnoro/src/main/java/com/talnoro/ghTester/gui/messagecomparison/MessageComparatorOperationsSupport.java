/*
 * Single-method contract that takes varargs data and returns a boolean.
 */
package com.talnoro.ghTester.gui.messagecomparison;

public interface MessageComparatorOperationsSupport {

	boolean doHandle(Object... data);
}
