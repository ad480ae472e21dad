package com.talnoro.ghTester.compilation;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;

/**
 * Can take an arbitrary string reference to an editable resource, and provide
 * an {@link IApplicationItem} within a specific ResourceRegistry to any
 * fetchers that might reference it.
 */
public interface ResourceReferenceResolver
{
	/**
	 * Returns the matching application item, or null when the reference names nothing. Callers
	 * rely on the null to skip fetching.
	 */
	public IApplicationItem resolveResourceReference(String reference);
}
