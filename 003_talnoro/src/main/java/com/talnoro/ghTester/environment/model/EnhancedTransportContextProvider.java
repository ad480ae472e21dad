package com.talnoro.ghTester.environment.model;

import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.tags.TagReplacer;
import com.talnoro.utils.throwable.GHException;

/**
 * Defines a method for creating an "environment enhanced" version of a
 * TransportContext
 */
public interface EnhancedTransportContextProvider {
	/**
	 * Builds a TransportContext enhanced by the given environment, reporting failures as
	 * GHException.
	 */
	TransportContext createEnhancedTransportContext(final TransportContext.Mode mode, Environment environment, Project project, TagReplacer tagSupport, int replacementOptions) throws GHException;
}
