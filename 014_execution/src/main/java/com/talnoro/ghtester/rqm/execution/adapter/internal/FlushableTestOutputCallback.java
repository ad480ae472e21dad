package com.talnoro.ghtester.rqm.execution.adapter.internal;

import java.io.Flushable;

/**
 * Adds Flushable to TestOutputCallback so that buffered output can be pushed on demand.
 */
public interface FlushableTestOutputCallback extends Flushable, TestOutputCallback {
	// just an interface with stronger guarantees
}
