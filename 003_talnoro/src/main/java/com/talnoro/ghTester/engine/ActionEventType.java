package com.talnoro.ghTester.engine;

/**
 * SynchroniseAction treats both ACTION_COMPLETE and ACTION_NOT_EXECUTED as a finished child.
 */
public enum ActionEventType {

	/**
	 * The action started
	 */
	ACTION_STARTED,

	/**
	 * The action finished. TaskControl result available
	 */
	ACTION_COMPLETE,

	/**
	 * The action has begun and can be cancelled.
	 */
	ACTION_CAN_BE_CANCELLED,

	/**
	 * An action has been skipped during execution.
	 */
	ACTION_NOT_EXECUTED
}
