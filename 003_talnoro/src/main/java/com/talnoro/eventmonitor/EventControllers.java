package com.talnoro.eventmonitor;

import com.greenhat.vie.comms.proxy.Proxy;

/**
 * The controllers that event sources hand to their listeners.
 */
public final class EventControllers {

	public static final String ACTION_PASS_THROUGH = "passthrough";

	public static final String ACTION_REPLY = "reply";

	/**
	 * For events that cannot be held: nobody can acquire it and there is never an outcome.
	 */
	public static final EventController NONE = new EventController() {

		@Override
		public boolean acquire() {
			return false;
		}

		@Override
		public void release() {
		}

		@Override
		public void release(Proxy.RecordedEvent reply) {
		}

		@Override
		public Outcome getOutcome() {
			return null;
		}
	};

	private EventControllers() {
	}

	/**
	 * @return a controller that the first caller of acquire holds; getOutcome then waits until
	 *         that holder releases it.
	 */
	public static EventController createMutexEventController() {
		return new MutexEventController();
	}

	private static final class SimpleOutcome implements EventController.Outcome {
		private final String m_action;
		private final byte[] m_message;

		SimpleOutcome(String action, byte[] message) {
			m_action = action;
			m_message = message;
		}

		@Override
		public String getAction() {
			return m_action;
		}

		@Override
		public byte[] getMessage() {
			return m_message;
		}
	}

	private static final class MutexEventController implements EventController {
		private boolean m_acquired;
		private EventController.Outcome m_outcome;

		@Override
		public synchronized boolean acquire() {
			if (m_acquired) {
				return false;
			}
			m_acquired = true;
			return true;
		}

		@Override
		public void release() {
			X_setOutcome(new SimpleOutcome(ACTION_PASS_THROUGH, null));
		}

		@Override
		public void release(Proxy.RecordedEvent reply) {
			X_setOutcome(new SimpleOutcome(ACTION_REPLY, reply.toByteArray()));
		}

		private synchronized void X_setOutcome(EventController.Outcome outcome) {
			if (m_outcome == null) {
				m_outcome = outcome;
				notifyAll();
			}
		}

		@Override
		public synchronized Outcome getOutcome() {
			while (m_acquired && m_outcome == null) {
				try {
					wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return null;
				}
			}
			return m_outcome;
		}
	}
}
