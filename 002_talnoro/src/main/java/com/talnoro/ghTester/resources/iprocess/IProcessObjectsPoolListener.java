package com.talnoro.ghTester.resources.iprocess;

/**
 * Told of the pool events it subscribed to through an {@link IProcessObjectsPoolBase.IProcessObserverEntry}.
 */
public interface IProcessObjectsPoolListener {

	void onMakeObjectBefore();

	void onMakeObjectAfter();

	void onPurgeObject();

	void onBorrowObject();
}
