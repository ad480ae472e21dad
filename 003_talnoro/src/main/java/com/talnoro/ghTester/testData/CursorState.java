/*
 * Immutable snapshot of a cursor's behaviour and row, built and read only within this package.
 * DefaultCursor.saveState creates it and a DefaultCursor constructor resumes from it; the row
 * defaults to 0.
 */
package com.talnoro.ghTester.testData;

public class CursorState {
	private final DefaultCursor.Behaviour behaviour;
	private final int row;

	/* package */ CursorState(DefaultCursor.Behaviour behaviour) {
		this(behaviour, 0);
	}
	
	/* package */ CursorState(DefaultCursor.Behaviour behaviour, int row) {
		this.behaviour = behaviour;
		this.row = row;
	}
	
	/* package */ DefaultCursor.Behaviour getBehaviour() {
		return this.behaviour;
	}
	
	/* package */ int getRow() {
		return this.row;
	}

}
