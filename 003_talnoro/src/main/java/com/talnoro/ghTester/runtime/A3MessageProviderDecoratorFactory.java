package com.talnoro.ghTester.runtime;

/**
 * Wraps a message provider in a decorating provider.
 */
public interface A3MessageProviderDecoratorFactory {

    /**
     * Returns a provider that wraps the given one.
     */
    A3MessageProvider decorateMessageProvider(A3MessageProvider messageProvider);

}
