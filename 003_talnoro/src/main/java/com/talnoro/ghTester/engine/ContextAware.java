package com.talnoro.ghTester.engine;

import com.talnoro.tags.TagDataStore;

/**
 *	Interface for any class that wants to be able to be given access
 *	to the context in which it is operating, for example a Tag resolver.
 *
 */
public interface ContextAware extends TagDataStore
{
	/**
	 * Supplies the context in which this object operates.
	 */
	void setContext(Context context);
}
