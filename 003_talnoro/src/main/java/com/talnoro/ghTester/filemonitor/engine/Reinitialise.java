package com.talnoro.ghTester.filemonitor.engine;

import com.talnoro.lang.Provider;

/**
 * Indicate that an instance of an object may safely be reinitialised after
 * reinitialisation is required and signaled.
 */
public interface Reinitialise {
	/**
	 * Called to determine if the tail may be reinitialised
	 */
	boolean mayReinitialise(Provider<Boolean> complete);

}
