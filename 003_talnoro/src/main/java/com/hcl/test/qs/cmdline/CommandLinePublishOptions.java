package com.hcl.test.qs.cmdline;

import com.hcl.test.qs.URInstance;
import com.hcl.test.qs.resultsregistry.IPublishedProject;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Where to publish a result: either the address of an existing result
 * ({@code <server>/rest/projects/<project>/results/<result>}), or the server's address and the
 * name of the project, which {@link #checkServer} looks up (and creates where it is missing).
 */
public class CommandLinePublishOptions {

	private static final Pattern RESULT = Pattern.compile("^(.*?)/rest/projects/([^/]+)/results/([^/?]+)/?$");

	private final URInstance instance;
	private final String projectName;
	private String projectId;
	private final String resultId;

	public CommandLinePublishOptions(String url, String projectName) throws MalformedURLException {
		final Matcher m = RESULT.matcher(url);
		if (m.matches()) {
			this.instance = new URInstance(new URL(m.group(1) + "/"));
			this.projectId = m.group(2);
			this.resultId = m.group(3);
		} else {
			this.instance = new URInstance(new URL(url));
			this.resultId = null;
		}
		this.projectName = projectName;
	}

	/** Finds the project's ID by its name where the address gives none, creating the project where it is missing. */
	public void checkServer(IProgressMonitor monitor) throws IOException {
		if (projectId != null) {
			return;
		}
		for (IPublishedProject p : instance.getResultsRegistry().getPublishedProjects(monitor)) {
			if (p.getName().equals(projectName)) {
				projectId = p.getId();
				return;
			}
		}
		final String location = instance.getResultsRegistry().postProject(projectName, monitor);
		if (location == null) {
			throw new IOException("The server gave no address for the new project " + projectName);
		}
		projectId = location.replaceAll("/+$", "").replaceAll(".*/", "");
	}

	public URInstance getUnifiedReportingInstance() {
		return instance;
	}

	/** @return the project's ID, known once {@link #checkServer} has run */
	public String getProjectId() {
		return projectId;
	}

	/** @return the result the address names, or null */
	public String getResultId() {
		return resultId;
	}

	public String getProjectName() {
		return projectName;
	}
}
