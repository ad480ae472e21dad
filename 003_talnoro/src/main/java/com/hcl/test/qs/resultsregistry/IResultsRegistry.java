package com.hcl.test.qs.resultsregistry;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/** The results server's projects and their published results and reports. */
public interface IResultsRegistry {

	List<IPublishedProject> getPublishedProjects(IProgressMonitor monitor) throws IOException;

	/** @return the address of the new project (its last segment is the project's ID) */
	String postProject(String name, IProgressMonitor monitor) throws IOException;

	/** @return the project's result of the test that started at the date, or null */
	IPublishedResult getResult(String projectId, String testId, Date startDate, IProgressMonitor monitor) throws IOException;

	void deleteResult(String projectId, String resultId, IProgressMonitor monitor) throws IOException;

	/** Publishes a new result with its report (replacing the same test's result at the same start where overwrite is set). */
	void publishResult(String projectId, IResultDetails result, IReportDetails report, boolean overwrite, IProgressMonitor monitor)
			throws IOException;

	void publishReport(String projectId, String resultId, IReportDetails report, boolean overwrite, IProgressMonitor monitor)
			throws IOException;

	void updateResult(String projectId, String resultId, IResultUpdateDetails update, IProgressMonitor monitor) throws IOException;
}
