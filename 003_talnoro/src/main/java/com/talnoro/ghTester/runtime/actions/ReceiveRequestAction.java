package com.talnoro.ghTester.runtime.actions;

import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.config.Config;

/**
 * This Action is used as a part of the ReceiveRequest/SendReplyAction invocation. Subscribes to receive request messages.
 */
public class ReceiveRequestAction extends SubscribeAction
{

    /**
     * All settings go straight to SubscribeAction. Only the subscription type sets this apart from
     * a plain subscribe.
     */
    public ReceiveRequestAction( ActionDefinitionDescriptor descriptor, Transport transport,
            TransportContext context, MessageFormatter formatter, Config config,
            String timeout, String msgVar, int loggingMessagesFlags, boolean pseudoAcceptor )
    {
        super(descriptor, null, transport, context, formatter, config, timeout, "0", msgVar, loggingMessagesFlags, pseudoAcceptor); //$NON-NLS-1$
    }

    @Override
    protected int getSubscriptionType()
    {
        // subscription type for receiving requests
        return 1;
    }
}
