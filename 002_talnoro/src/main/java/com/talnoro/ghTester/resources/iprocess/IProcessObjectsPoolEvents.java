package com.talnoro.ghTester.resources.iprocess;

/**
 * The events of a pool of iProcess objects that a {@link IProcessObjectsPoolListener} can subscribe to.
 */
public enum IProcessObjectsPoolEvents {
	/** A new object is about to be made, because none is idle for the key. */
	BEFORE_MAKE_OBJECT_EVENT,
	/** A new object has been made. */
	AFTER_MAKE_OBJECT_EVENT,
	/** An object is closed and leaves the pool. */
	PURGE_OBJECT_EVENT,
	/** An object is handed to a borrower. */
	ON_BORROW_OBJECT_EVENT
}
