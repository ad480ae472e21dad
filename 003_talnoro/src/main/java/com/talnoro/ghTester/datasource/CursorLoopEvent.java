/*
 * A CursorEvent subtype that carries only its source and is distinguished by type.
 */
package com.talnoro.ghTester.datasource;

public class CursorLoopEvent extends CursorEvent {

	public CursorLoopEvent(final Object source) {
		super(source);
	}

}
