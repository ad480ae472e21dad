package com.talnoro.a3.a3core;

/**
 * A transport whose availability depends on how a step uses it; steps ask this instead of
 * {@link Transport#isAvailable()}.
 */
public interface UsageDependentAvailability {

	boolean isAvailableForPublish(boolean isReply);

	boolean isAvailableForSubscribe();
}
