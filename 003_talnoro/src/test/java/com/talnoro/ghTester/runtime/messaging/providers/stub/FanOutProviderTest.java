/*
 * Puts messages straight onto an A3SubscribeQueue behind a FanOutProvider and reads them through
 * one provider it creates. An error message at the head must be raised through the handler once,
 * and the next read must return the request queued behind it. A queue whose process throws a
 * runtime exception must pass that exception out of getNext.
 */
package com.talnoro.ghTester.runtime.messaging.providers.stub;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3utils.A3ErrorMessage;
import com.talnoro.a3.a3utils.A3SubscribeQueue;
import com.talnoro.ghTester.runtime.messaging.providers.A3ErrorMessageFailureException;
import com.talnoro.ghTester.runtime.messaging.providers.A3ErrorMessageHandler;
import com.talnoro.ghTester.runtime.messaging.providers.A3MessageProvider;
import com.talnoro.utils.Wait;
import com.talnoro.utils.Waits;

/**
 * A stub's readers share one fetch from the transport's queue; a fetch that fails is reported
 * once, and the next read fetches again.
 */
class FanOutProviderTest {

	@Test
	void aFailedFetchIsNotRepeatedForTheNextRead() throws Exception {
		final A3SubscribeQueue queue = new A3SubscribeQueue(null, null, null, null, null);
		final A3MessageProvider provider = new FanOutProvider(queue).createProvider();
		// Turns every error message into a failure exception, so getNext reports the error by
		// throwing.
		final A3ErrorMessageHandler failOnError = new A3ErrorMessageHandler() {
			@Override
			public void onErrorMessage(final A3ErrorMessage message) throws A3ErrorMessageFailureException {
				throw new A3ErrorMessageFailureException(message.getErrorMessage());
			}
		};
		final A3Message request = new A3Message();
		// The error is queued ahead of the request, so the first fetch meets the error and the
		// second meets the request.
		queue.add(new A3ErrorMessage("Connection lost", 1));
		queue.add(request);

		assertThrows(A3ErrorMessageFailureException.class, () -> provider.getNext(Waits.fromNowFor(2000), failOnError));
		// assertSame requires the very request object that was queued, not an equal one.
		assertSame(request, provider.getNext(Waits.fromNowFor(2000), failOnError));
	}

	@Test
	void aFetchThatFailsWithARuntimeErrorEndsTheRead() {
		// process always throws, so every fetch fails before any message is read.
		final A3SubscribeQueue queue = new A3SubscribeQueue(null, null, null, null, null) {
			@Override
			public synchronized boolean process(final Wait maxWait, final Processor processor) {
				throw new IllegalStateException("Transport closed");
			}
		};
		final A3MessageProvider provider = new FanOutProvider(queue).createProvider();

		// No handler is given; the fetch fails before there is any message for one to handle.
		assertThrows(IllegalStateException.class, () -> provider.getNext(Waits.fromNowFor(2000), null));
	}
}
