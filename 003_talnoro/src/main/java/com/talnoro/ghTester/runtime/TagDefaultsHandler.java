/*
 * Resets a named tag through the owning test context's tag data store, which is fetched anew on
 * each call. An unknown name propagates TagNotFoundException to the caller.
 */
package com.talnoro.ghTester.runtime;

import com.talnoro.ghTester.expressions.TagDefaults;
import com.talnoro.tags.TagNotFoundException;

/**
 * Handles tag defaulting on behalf of a running scenario
 */
class TagDefaultsHandler implements TagDefaults {
	private final TestContext m_context;

	public TagDefaultsHandler(final TestContext context) {
		m_context = context;
	}

	@Override
	public void resetValue(final String name) throws TagNotFoundException {
		m_context.getTagDataStore().resetValue(name);
	}
}
