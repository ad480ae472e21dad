package com.talnoro.ghTester.runtime.messaging.providers;

/**
 * Creates decorators for A3MessageProviders
 * i.e. decorates (transforms) providers themselves.
 */
public interface A3MessageProviderDecoratorFactory {
	/**
	 * Returns a (possible) decorated A3MessageProvider
	 * @param messageProvider
	 * @return a possibly decorated messageProvider
	 */
	A3MessageProvider decorateMessageProvider(A3MessageProvider messageProvider);

}
