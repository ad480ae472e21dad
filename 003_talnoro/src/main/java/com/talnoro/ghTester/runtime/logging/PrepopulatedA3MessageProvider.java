/*
 * Wraps another A3MessageProvider so that the first getNext call returns a fixed message and later
 * calls go to the wrapped provider. createFactory captures the message in a decorator factory.
 * Each provider that the factory decorates gets its own reference to the pending message, so each
 * one hands it out once. The closed state always comes from the wrapped provider.
 */
package com.talnoro.ghTester.runtime.logging;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.ghTester.runtime.A3MessageProvider;
import com.talnoro.ghTester.runtime.A3MessageProviderDecoratorFactory;
import com.talnoro.ghTester.runtime.A3MessageProviderFactory;
import com.talnoro.utils.Wait;

/**
 * An implementation of an A3MessageProvider which returns a single message before delegating to a real message provider
 */
public class PrepopulatedA3MessageProvider implements A3MessageProvider {

  private final A3MessageProvider m_decoratedProvider;
  /**
   * Not final because it is cleared once handed out; null means delegate. If null is given at
   * construction, the provider delegates from the first call.
   */
  private A3Message m_initialMessage;

  /**
   * @param msg the message to pre-populate the provider with
   */
  public static A3MessageProviderDecoratorFactory createFactory(final A3Message msg) {

    return new A3MessageProviderDecoratorFactory() {

      @Override
      public A3MessageProvider decorateMessageProvider(A3MessageProvider messageProvider) {
        return new PrepopulatedA3MessageProvider(messageProvider, msg);
      }

    };

  }

  private PrepopulatedA3MessageProvider(A3MessageProvider a3MessageProvider, A3Message initialMessage) {
    m_decoratedProvider = a3MessageProvider;
    m_initialMessage = initialMessage;
  }

  @Override
  public A3Message getNext(Wait maxWait) throws InterruptedException, InterruptedByPeerException {


    if (m_initialMessage==null) {
      return m_decoratedProvider.getNext(maxWait);
    }

    A3Message ret = m_initialMessage;
    // Clearing it makes the message one-shot: the second call falls through to the wrapped
    // provider.
    m_initialMessage = null;

    return ret;

  }

  @Override
  public A3Message getNext(Wait maxWait, A3ErrorMessageHandler errorMessageHandler) throws InterruptedException, InterruptedByPeerException, A3ErrorMessageFailureException {
    return A3MessageProviderFactory.getNext(this, maxWait, errorMessageHandler);
  }

  @Override
  public boolean isClosed() {
    return m_decoratedProvider.isClosed();
  }


}
