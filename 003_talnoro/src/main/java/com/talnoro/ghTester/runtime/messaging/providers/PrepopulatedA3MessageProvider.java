/*
 * Decorates another provider so that the first getNext returns a fixed priming message
 * immediately, and every later call passes straight to the wrapped provider. createFactory
 * packages this as a decorator factory, so each provider it decorates delivers the same message
 * object once.
 */
package com.talnoro.ghTester.runtime.messaging.providers;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.utils.Wait;

/**
 * A wrapper around an underlying implementation that will include a warm-up/priming message
 * before subsequent messages are delivered
 */
public class PrepopulatedA3MessageProvider implements A3MessageProvider {
	
	private final A3MessageProvider m_decoratedProvider;
	private A3Message m_initialMessage;
	
	public static A3MessageProviderDecoratorFactory createFactory(final A3Message msg) {
		
		return new A3MessageProviderDecoratorFactory() {
			@Override
			public A3MessageProvider decorateMessageProvider(
					A3MessageProvider messageProvider) {
				return new PrepopulatedA3MessageProvider(messageProvider, msg);
			}
		};
		
	}
	
	private PrepopulatedA3MessageProvider(A3MessageProvider decoratedProvider, A3Message initialMessage) {
		m_decoratedProvider = decoratedProvider;
		m_initialMessage = initialMessage;
	}

	@Override
	public A3Message getNext(Wait maxWait) throws InterruptedException,
			InterruptedByPeerException {
		
		// Null here means the priming message was already handed out or none was given; clearing
		// it below makes it one-shot.
		if (m_initialMessage == null) {
			return m_decoratedProvider.getNext(maxWait);
		}
		
		A3Message ret = m_initialMessage;
		m_initialMessage = null;
		
		return ret;
	}
	
	@Override
    public A3Message getNext(Wait maxWait, A3ErrorMessageHandler errorMessageHandler) 
		throws 
			InterruptedException, 
			InterruptedByPeerException, 
			A3ErrorMessageFailureException {
		// Routed through the shared helper, which calls this.getNext, so an error priming message
		// also reaches the handler.
		return A3MessageProviderUtils.getNext(this, maxWait, errorMessageHandler);
	}

	@Override
	public boolean isClosed() {
		return m_decoratedProvider.isClosed();
	}

}
