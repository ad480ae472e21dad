/*
 * Fired by a looping DefaultCursor when its position wraps to row 0.
 */
package com.talnoro.ghTester.testData;

public class CursorLoopEvent extends CursorEvent {
	public CursorLoopEvent(Object source) {
		super(source);
	}
}
