package com.talnoro.ghTester.runtime;

import com.talnoro.ghTester.expressions.TagStorer;
import com.talnoro.tags.TagNotFoundException;

/**
 * Handles calls to stores tag information on behalf of an expression
 * running in a test context
 */
class TagStorerHandler implements TagStorer {
	private final TestContext m_context;

	public TagStorerHandler(final TestContext context) {
		m_context = context;
	}

	@Override
	public boolean setTagValue(final String tagName, final Object tagValue) {
		// An unknown tag is reported as false rather than thrown.
		try {
			m_context.getTagDataStore().setValue(tagName, tagValue);
			return true;
		}
		catch (final TagNotFoundException e) {
			return false;
		}
	}
}
