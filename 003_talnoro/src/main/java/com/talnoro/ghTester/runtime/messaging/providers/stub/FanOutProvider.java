/*
 * Lets several providers read one underlying subscribe queue so that each of them sees every
 * message. Each provider has its own queue of pending results. When that queue is empty and no
 * read is under way, the caller makes one read task, adds it to every provider's queue and runs it
 * on its own thread. The other providers then block on that same task for the result. Removing the
 * last provider stops listening on the underlying queue.
 */
package com.talnoro.ghTester.runtime.messaging.providers.stub;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3utils.A3SubscribeQueue;
import com.talnoro.ghTester.runtime.messaging.providers.A3ErrorMessageFailureException;
import com.talnoro.ghTester.runtime.messaging.providers.A3ErrorMessageHandler;
import com.talnoro.ghTester.runtime.messaging.providers.A3MessageProvider;
import com.talnoro.ghTester.runtime.messaging.providers.A3MessageProviderA3SubscribeQueueAdapter;
import com.talnoro.ghTester.runtime.messaging.providers.A3MessageProviderUtils;
import com.talnoro.ghTester.runtime.messaging.providers.InterruptedByPeerException;
import com.talnoro.utils.Wait;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

class FanOutProvider {

	private final A3MessageProviderA3SubscribeQueueAdapter underlyingQueue;

	/**
	 * The read task now under way, or null when there is none. It is read and written only while
	 * holding the messages lock.
	 */
	private FutureTask<A3Message> currentGetResultTask = null;

	/**
	 * One queue of pending results for each registered provider. Its lock also guards
	 * currentGetResultTask.
	 */
	private final Map<A3MessageProvider, Queue<Future<A3Message>>> messages = new HashMap<>();

	public FanOutProvider( A3SubscribeQueue queue ) {
		underlyingQueue = new A3MessageProviderA3SubscribeQueueAdapter( queue );
	}

	public boolean disposeProvider( A3MessageProvider provider ) {
		synchronized( messages ) {
			messages.remove( provider );
			// Once no provider is left, listening stops and the method returns true, so the
			// factory can drop this fan-out.
			if ( messages.size() == 0 ) {
				underlyingQueue.getUnderlyingQueue().stopListening();
				return true;
			}

			return false;
		}
	}

	private A3Message getNextMessage( final A3MessageProvider provider, final Wait maxWait, final A3ErrorMessageHandler errorMessageHandler ) throws InterruptedException, InterruptedByPeerException, A3ErrorMessageFailureException {

    	A3Message ret = null;
		while ( ret == null ) {
			FutureTask<A3Message> getResultTask = null;

			final Queue<Future<A3Message>> msgQueue;
			synchronized( messages ) {
				// The provider must have come from createProvider and not yet been disposed,
				// because this lookup is used without a null check.
				msgQueue = messages.get( provider );

				// Results already queued are used first; a new read starts only when this provider
				// has nothing waiting.
				if ( msgQueue.size() == 0 ) {
					if ( currentGetResultTask == null ) {
						final Callable<A3Message> get = new Callable<A3Message>() {

							@Override
							public A3Message call() throws Exception {
								return A3MessageProviderUtils.getNext( underlyingQueue, maxWait, errorMessageHandler );
							}
						};

						getResultTask = new FutureTask<>( get );

						// The task goes into every registered queue, this provider's included.
						// Example with providers A and B: A's read puts the task in both queues,
						// and B's next call finds it there and blocks in get until A's run
						// finishes.
						for ( Queue<Future<A3Message>> queue : messages.values() ) {
							queue.add( getResultTask );
						}

						currentGetResultTask = getResultTask;
					}
					else {
						// A read is already under way, so this provider waits on it rather than
						// starting a second read of the underlying queue.
						msgQueue.add( currentGetResultTask );
					}
				}
			}

			if ( getResultTask != null ) {
				// The task runs outside the lock, so other providers can join it while the read
				// blocks.
				getResultTask.run();
			}

			try {
				// get blocks until the task has finished. For the thread that ran it, the result
				// is already there.
				ret = msgQueue.remove().get();

				if ( getResultTask != null ) {
					synchronized( messages ) {
						currentGetResultTask = null;
					}
					// the provider that ran the fetch returns its result even if it is null
					break;
				}
			}
			catch ( InterruptedException ie ) {
				throw ie;
			}
			catch ( ExecutionException e ) {
				// The cause is unwrapped so callers get the exception types this method declares,
				// not ExecutionException.
				if ( e.getCause() instanceof A3ErrorMessageFailureException ) {
					throw (A3ErrorMessageFailureException) e.getCause();
				}
				else if ( e.getCause() instanceof InterruptedByPeerException ) {
					throw (InterruptedByPeerException) e.getCause();
				}
				else if ( e.getCause() instanceof  InterruptedException ) {
					throw (InterruptedException) e.getCause();
				}
				else if ( e.getCause() instanceof RuntimeException ) {
					throw (RuntimeException) e.getCause();
				}
				else if ( e.getCause() instanceof Error ) {
					throw (Error) e.getCause();
				}
			}
			finally {
				// This also runs when the read threw. Without it, a failed task would stay current
				// and later callers would keep joining it and getting its error.
				if ( getResultTask != null ) {
					synchronized( messages ) {
						// Only this thread's own fetch is cleared; another thread may already
						// have started the next one.
						if ( currentGetResultTask == getResultTask ) {
							currentGetResultTask = null;
						}
					}
				}
			}
		}

		return ret;
    }

    public A3MessageProvider createProvider() {

    	// Only the error-handler variant of getNext is supported; the one-argument call always
    	// throws.
    	A3MessageProvider provider = new A3MessageProvider() {

			@Override
			public boolean isClosed() {
				return underlyingQueue.isClosed();
			}

			@Override
			public A3Message getNext( Wait maxWait ) throws InterruptedException,
					InterruptedByPeerException {

				throw new UnsupportedOperationException( "Unexpected call to getNext( Wait )" );
			}

			@Override
			public A3Message getNext( Wait maxWait,
					A3ErrorMessageHandler errorMessageHandler ) throws InterruptedException,
					InterruptedByPeerException, A3ErrorMessageFailureException {

				return getNextMessage( this, maxWait, errorMessageHandler );
			}
    	};

    	synchronized( messages ) {
    		// ConcurrentLinkedQueue is used because remove happens outside the lock while other
    		// threads add under it.
    		messages.put( provider, new ConcurrentLinkedQueue<Future<A3Message>>() );
    	}

    	return provider;
    }
}
