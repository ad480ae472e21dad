package com.talnoro.ghTester.runtime;

import com.talnoro.ghTester.expressions.TagInspector;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.TagUtils;

/**
 * Handles calls to query available tag information on behalf of an expression
 * running in a test context
 */
class TagInspectorHandler implements TagInspector {

	private final TestContext m_context;

	public TagInspectorHandler(final TestContext context) {
		m_context = context;
	}

	@Override
	public Iterable<String> getTagNames() {
		return m_context.getTagDataStore().getNames();
	}

	@Override
	public Object getTagValue(final String tagName) {
		// The value goes through the tag replacer, so it is resolved the same way as in an
		// expression.
		try {
			return m_context.getTagReplacer().processTaggedString(TagUtils.asTagReference(tagName));
		} catch (final TagNotFoundException e) {
			// An unknown tag gives null instead of an exception.
			return null;
		}
	}
}
