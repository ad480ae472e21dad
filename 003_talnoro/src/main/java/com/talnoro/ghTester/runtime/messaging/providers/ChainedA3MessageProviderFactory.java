/*
 * Combines several A3MessageProviderFactory instances into one. get asks each member in array
 * order whether it will produce for the given arguments and uses the first that agrees. It wraps
 * the result in a ChainedProvider that remembers the producing factory, so disposeProvider can
 * route the provider back to it. dispose fans out to every member.
 */
package com.talnoro.ghTester.runtime.messaging.providers;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.CallingContext;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.config.Config;
import com.talnoro.ghTester.runtime.messaging.providers.basic.SubscriberContext;
import com.talnoro.utils.Wait;
import com.talnoro.utils.throwable.SubscriberException;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A factory which chains zero or more factories together;
 * the first factory in the chain willing to produce a provider is used.
 */
public class ChainedA3MessageProviderFactory implements A3MessageProviderFactory {
	
	private final A3MessageProviderFactory[] chain;

	private ChainedA3MessageProviderFactory(A3MessageProviderFactory[] chain) {
		this.chain = chain;	
	}
	
	/**
	 * Copies the varargs array so later changes to the caller's array do not alter the chain. With
	 * no arguments the chain is empty and get always throws.
	 */
	public static A3MessageProviderFactory create(A3MessageProviderFactory ...chain) {
		A3MessageProviderFactory[] copy = new A3MessageProviderFactory[chain.length];
		System.arraycopy(chain, 0, copy, 0, chain.length);
		return new ChainedA3MessageProviderFactory(copy);
	}


	@Override
	public A3MessageProvider get(SubscriberContext subscriberContext, Transport transport, CallingContext context, Config subscribeConfig, MessageFormatter formatter, int type) throws SubscriberException {

		
		for(A3MessageProviderFactory f : chain) {
			if (f.willProduceFor(subscriberContext, transport, context, subscribeConfig, formatter, type)) {
				// The wrapper lets disposal find which member made the provider; callers only ever
				// see the wrapper.
				return new ChainedProvider(f, f.get(subscriberContext, transport, context, subscribeConfig, formatter, type));
			}
		}
		
		// Reached when the chain is empty or no member accepts; this is an unchecked exception,
		// not SubscriberException.
		throw new IllegalStateException("No suitable factory in chain");
	}

	@Override
	public void disposeProvider(SubscriberContext subscriberContext, A3MessageProvider provider, TransportContext context) {
		// The provider must be a wrapper returned by this factory's get; anything else fails the
		// cast with ClassCastException.
		ChainedProvider c = (ChainedProvider) provider;
		c.factory.disposeProvider(subscriberContext, c.provider, context);
	}

	@Override
	public void dispose() {

		// Each member's failure is logged and swallowed, so one failing factory does not stop the
		// rest from being disposed.
		for (A3MessageProviderFactory f : chain) {
			try {
				f.dispose();
			} catch(Throwable t) {
				Logger.getLogger(getClass().getName()).log(Level.WARNING, null, t);
			}
		}
		
	}


	@Override
	public boolean willProduceFor(SubscriberContext subscriberContext,
			Transport transport, CallingContext context,
			Config subscribeConfig, MessageFormatter formatter, int type) {
		
		// the members of the chain decide in get()
		return true;
	}
	
	private static class ChainedProvider implements A3MessageProvider {

		private final A3MessageProviderFactory factory;
		private final A3MessageProvider provider;

		@Override
		public boolean isClosed() {
			return provider.isClosed();
		}

		@Override
		public A3Message getNext(Wait maxWait) throws InterruptedException,
				InterruptedByPeerException {
			return provider.getNext(maxWait);
		}

		@Override
		public A3Message getNext(Wait maxWait, A3ErrorMessageHandler errorMessageHandler) throws InterruptedException,
				InterruptedByPeerException, A3ErrorMessageFailureException {
			return provider.getNext(maxWait, errorMessageHandler);
		}

		private ChainedProvider(A3MessageProviderFactory factory, A3MessageProvider provider) {
			this.factory = factory;
			this.provider = provider;
		}
		
	}
	
	
}
