package com.talnoro.utils;

/**
 * A deadline for a blocking call, which another thread can cancel. Cancelling ends the wait
 * and runs the most recently pushed cancel action (for example, interrupting the waiting
 * thread). Made by {@link Waits}.
 */
public interface Wait {

	/** True for a wait without a deadline that has not been cancelled. */
	boolean isForever();

	/** Milliseconds left before the deadline: 0 once passed or cancelled, Long.MAX_VALUE for ever. */
	long remaining();

	/** The deadline, in milliseconds since the epoch (Long.MAX_VALUE for ever). */
	long finish();

	/** Ends the wait and runs the current cancel action. */
	void cancel();

	/** Makes the action the one that {@link #cancel()} runs, until it is popped. */
	void pushCancelAction(Runnable action);

	/** Drops the most recently pushed cancel action. */
	void popCancelAction();
}
