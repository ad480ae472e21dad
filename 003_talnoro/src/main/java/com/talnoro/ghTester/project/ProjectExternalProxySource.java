/*
 * Answers external proxy source queries from a project: the domain and server URL come from the
 * project definition, and the environment comes from the environment registry. forEnvironment
 * builds a separate source that keeps the same domain and URL but names the given environment
 * instead of the current one.
 */
package com.talnoro.ghTester.project;

import com.talnoro.a3.a3utils.ExternalProxySource;
import com.talnoro.a3.a3utils.ExternalProxySources;
import com.talnoro.ghTester.project.core.Project;

/**
 * Proxy adapter for a project for retrieving external service information.
 */
public class ProjectExternalProxySource implements ExternalProxySource {
	private final Project m_project;

	public ProjectExternalProxySource(Project project) {
		m_project = project;
	}

	@Override
	public String getDomain() {
		return m_project.getProjectDefinition().getDomain();
	}

	@Override
	public String getEnvironment() {
		return m_project.getEnvironmentRegistry().getEnvironmentDisplayName();
	}

	@Override
	public String getRtcpBaseURL() {
		return m_project.getProjectDefinition().getGHServerURL();
	}

	public ExternalProxySource forEnvironment(final String environmentID) {
		return ExternalProxySources.newInstance(getDomain(), m_project.getEnvironmentRegistry().getEnvironmentDisplayName(environmentID), getRtcpBaseURL());
	}
}
