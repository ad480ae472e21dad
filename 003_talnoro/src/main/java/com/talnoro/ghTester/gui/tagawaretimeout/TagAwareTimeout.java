package com.talnoro.ghTester.gui.tagawaretimeout;

import com.talnoro.tags.TagDataStore;

/**
 * This is a set of classes that allows canonical representations of tag aware timeouts with a method to get a converted final value
 * that is more dynamic. For example, it allows user input of a variable time-out, but converts this to a pure long value when this object
 * is initialised.
 */
public class TagAwareTimeout {

	private final TimeoutObject m_timeoutObject;

	/**
	 * Package-private, so instances come only from the factories, which choose the concrete
	 * TimeoutObject.
	 */
	TagAwareTimeout(TimeoutObject timeoutObject) {
		m_timeoutObject = timeoutObject;
	}

	/* Initialise the underlying timeout concrete object. */
	public void initialiseValue(final TagDataStore tagDataStore) throws IllegalStateException {
			// Tagged timeouts return null from getTimeout until this has run.
			m_timeoutObject.initialiseValue(tagDataStore);
	}

	/* Return the converted timeout, in milliseconds */
	public Long getTimeout() {

		return m_timeoutObject.getTimeout();
	}
}
