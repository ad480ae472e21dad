package com.talnoro.a3.a3core;

import java.util.function.IntSupplier;

/**
 * A transport context whose work depends on the iteration status of the test that uses it.
 */
public interface IterationAwareTransportContext extends TransportContext {

	/** @param supplier gives the current iteration status of the test */
	void setIterationStatusSupplier(IntSupplier supplier);
}
