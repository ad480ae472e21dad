/*
 * Builds a StubStatsReporter from a stub's labels and a live queue-depth source.
 */
package com.talnoro.ghTester.runtime.stats;

import java.util.Map;
import java.util.function.IntSupplier;

public interface StubStatsReporterFactory {

    StubStatsReporter create(Map<String, String> stubLabels, IntSupplier queueDepthSupplier);

}
