/*
 * Base event delivered to CursorListener, with the cursor as source.
 */
package com.talnoro.ghTester.testData;

import java.util.EventObject;

public class CursorEvent extends EventObject {

	public CursorEvent(Object source) {
		super(source);
	}
}
