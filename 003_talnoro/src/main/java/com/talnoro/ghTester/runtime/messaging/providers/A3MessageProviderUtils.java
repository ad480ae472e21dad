/*
 * Shared helpers for providers. One is a default error-filtering getNext that other providers
 * delegate to; the other builds a listening queue of the kind named by the factory type constant,
 * treating any value other than REQUEST as standard.
 */
package com.talnoro.ghTester.runtime.messaging.providers;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.CallingContext;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3utils.A3ErrorMessage;
import com.talnoro.a3.a3utils.A3ReceiveRequestQueue;
import com.talnoro.a3.a3utils.A3SubscribeQueue;
import com.talnoro.config.Config;
import com.talnoro.utils.Wait;
import com.talnoro.utils.throwable.SubscriberException;

public class A3MessageProviderUtils {
	
	private A3MessageProviderUtils() {
	}
	
	/**
	 * Implements default behaviour for "get next".
	 */
	public static A3Message getNext(A3MessageProvider messageProvider, Wait maxWait, A3ErrorMessageHandler errorMessageHandler) 
		throws 
			InterruptedException, 
			InterruptedByPeerException, 
			A3ErrorMessageFailureException {
	
		A3Message msg = null;
		
		// Only an error message leads to another pass: it goes to the handler and is then
		// discarded. A real message or a null timeout result returns at once. A handler exception
		// propagates and ends the call. If the wait has no time left before the first pass, null
		// is returned without polling.
		while
		(
			msg == null 
			&& 
			( 
				maxWait.isForever() 
				|| 
				maxWait.remaining() > 0
			)
		) {
			
			msg = messageProvider.getNext(maxWait);
			
			if (msg instanceof A3ErrorMessage) {
				errorMessageHandler.onErrorMessage((A3ErrorMessage) msg);
				msg = null; // ensure loop continues
			} else {
				return msg;
			}
		}
		
		return msg;
		
	}
	
	public static A3SubscribeQueue createA3SubscribeQueue(Transport transport, CallingContext context, Config subscribeConfig, MessageFormatter formatter, int type) throws SubscriberException {
		
		A3SubscribeQueue q;
		if(type == A3MessageProviderFactory.REQUEST)
		{
			q = new A3ReceiveRequestQueue(transport, context, subscribeConfig, formatter, null);
		}
		else
		{
			q = new A3SubscribeQueue(transport, context, subscribeConfig, formatter, null);
		}
		q.startListening();

		return  q;
	}
	

}
