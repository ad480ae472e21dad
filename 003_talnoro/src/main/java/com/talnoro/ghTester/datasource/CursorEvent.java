/*
 * Plain event carrying only its source, for cursor listeners.
 */
package com.talnoro.ghTester.datasource;

import java.util.EventObject;

public class CursorEvent extends EventObject {

	public CursorEvent(final Object source) {
		super(source);
	}

}
