package com.talnoro.ghTester.environment.model;

import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.tags.TagReplacer;
import com.talnoro.utils.throwable.GHException;

/**
 * Interface for extension point returning EnvironmentDependentTransportContexts for
 * this plugin. These contexts affect the operation of stubs and scenarios when
 * run against different environments.
 *
 */
public interface EnvironmentDependentTransportContextProvider {
    /**
     * Creates a TransportContext which depends on the given environment.
     *
     * @param mode
     *            the mode of operation required for the newly created context
     * @param environment
     *            the Environment containing the Transport
     * @param project
     *            the Project in use
     * @param contextTags
     *            the tag replacer for the context
     *
     * @return the context for the given environment.
     *
     * @throws GHException
     *             if the context cannot be created
     */
    TransportContext createEnvironmentDependentTransportContext(TransportContext.Mode mode,
                                                       Environment environment,
                                                       Project project,
                                                       TagReplacer contextTags)
                                                       throws GHException;
}
