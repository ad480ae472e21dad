package com.talnoro.ghTester.runtime.messaging.providers;

import com.talnoro.a3.a3core.CallingContext;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.config.Config;
import com.talnoro.ghTester.runtime.messaging.providers.basic.SubscriberContext;
import com.talnoro.utils.throwable.SubscriberException;

/**
 * A factory to create A3MessageProviders
 */
public interface A3MessageProviderFactory {
    
    /**
     * Values for the type argument; A3MessageProviderUtils treats anything other than REQUEST like
     * STANDARD.
     */
    public static final int STANDARD = 0;
    public static final int REQUEST = 1;
    
    /**
     * Lets a chain of factories pick a member without building a provider; the arguments match
     * those later passed to get().
     */
    boolean willProduceFor(SubscriberContext subscriberContext, Transport transport, CallingContext context, Config subscribeConfig, MessageFormatter formatter, int type);

    /**
     * @param type an integer which is one of STANDARD or REQUEST, and denotes what 
     * type of messages the provider will be expected to handle, one-way, or request.
     */
    A3MessageProvider get(SubscriberContext subscriberContext, Transport transport, CallingContext context, Config subscribeConfig, MessageFormatter formatter, int type) throws SubscriberException;
    
    /**
     * Indicates that a particular provider should be disposed of. The provider must have been retrieved
     * from this A3MessageProviderFactory.
     */
    public void disposeProvider(SubscriberContext subscriberContext, A3MessageProvider provider, TransportContext context);
    
    /**
     * Disposes all resources associated with the A3MessageProviderFactory.
     */
    public void dispose();
}
