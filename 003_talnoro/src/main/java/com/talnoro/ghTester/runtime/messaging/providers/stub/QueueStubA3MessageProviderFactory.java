/*
 * Hands out stub message providers where providers with an equal subscribe key share one fan-out
 * over a single subscribe queue. One map goes from key to fan-out, and a reverse map goes from
 * provider to fan-out. Both are changed only under the subscribeKeyToFanOut lock. Disposing a
 * provider removes it from its fan-out, and the fan-out itself is dropped when its last provider
 * goes.
 */
package com.talnoro.ghTester.runtime.messaging.providers.stub;

import com.talnoro.a3.a3core.CallingContext;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.a3.a3utils.A3SubscribeQueue;
import com.talnoro.config.Config;
import com.talnoro.ghTester.runtime.messaging.providers.A3MessageProvider;
import com.talnoro.ghTester.runtime.messaging.providers.A3MessageProviderFactory;
import com.talnoro.ghTester.runtime.messaging.providers.A3MessageProviderUtils;
import com.talnoro.ghTester.runtime.messaging.providers.basic.SubscriberContext;
import com.talnoro.utils.throwable.SubscriberException;

import java.util.HashMap;
import java.util.Map;

public class QueueStubA3MessageProviderFactory implements A3MessageProviderFactory {

	private final Map<SubscribeKey, FanOutProvider> subscribeKeyToFanOut = new HashMap<>();
	private final Map<A3MessageProvider, FanOutProvider> providerToFanOut = new HashMap<>();

	@Override
    public boolean willProduceFor( //NOSONAR
			SubscriberContext subscriberContext,
			Transport transport,
			CallingContext context,
			Config subscribeConfig,
            MessageFormatter formatter,
			int type) {
		// Declines whenever a subscriber context or a transport context is present. Otherwise the
		// answer is the transport's queue-semantics check for this config.
		if ( subscriberContext != null ) {
			return false;
		}

		if ( context.getTransportContext() != null ) {
			return false;
		}

		return transport.hasQueueSemantics( null, subscribeConfig );
    }

    @Override
    public A3MessageProvider get( SubscriberContext subscriberContext, Transport transport, CallingContext context, Config subscribeConfig, MessageFormatter formatter, int type ) throws SubscriberException {

    	// Calls whose keys are equal as map keys share one fan-out and so one underlying subscribe
    	// queue.
    	SubscribeKey key = new SubscribeKey( transport, subscribeConfig, type );

    	synchronized( subscribeKeyToFanOut ) {
    		FanOutProvider fop = subscribeKeyToFanOut.get( key );
    		if ( fop == null ) {
    			// The subscribe queue is created only by the first request for a key.
    			fop = createFanOutProvider( A3MessageProviderUtils.createA3SubscribeQueue( transport, context, subscribeConfig, formatter, type ) );
    			subscribeKeyToFanOut.put( key, fop );
    		}

    		A3MessageProvider provider = fop.createProvider();
    		// The reverse map lets disposeProvider find the fan-out without rebuilding the key.
    		providerToFanOut.put( provider, fop );

    		return provider;
    	}
    }

    @Override
    public void disposeProvider( SubscriberContext subscriberContext, A3MessageProvider provider , TransportContext context ) {
       synchronized( subscribeKeyToFanOut ) {
           FanOutProvider fop = providerToFanOut.remove( provider );
           if ( fop == null ) {
               // An unknown provider, or one already disposed, ends here.
               throw new IllegalStateException("Attempt to remove unknown provider");
           }
           if ( fop.disposeProvider( provider ) ) {
               // Removal is by value because the key is not kept. The next get for that key then
               // builds a new subscribe queue.
               subscribeKeyToFanOut.values().remove( fop );
           }
       }
    }

    @Override
    public void dispose() {
        //do nothing
    }

    private static FanOutProvider createFanOutProvider( A3SubscribeQueue a3SubscribeQueue ) {
        return new FanOutProvider( a3SubscribeQueue );
    }
}
