/*
 * Declares the contract for result publishers, with one method that publishes results and one that
 * builds reports as a ReportOutput. Both take a problem list, a map of HTML fragments keyed by
 * segment id, the project, launch, execution id exposer, resource, tag store, custom report
 * settings and results server URL.
 */
package com.talnoro.ghTester.runtime.resultpublisher;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.customreports.CustomReportSettings;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherDefinition;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherReportSettings;
import com.talnoro.ghTester.reportTemplates.HTMLFragment;
import com.talnoro.ghTester.runtime.jobs.ExecutionIdExposer;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghTester.runtime.resultpublisher.AbstractResultPublisher.SegmentId;
import com.talnoro.tags.TagDataStore;

import java.util.List;
import java.util.Map;

public interface ResultPublisher {

	/**
	 * Returns nothing and, unlike generateReports, also takes the publisher definition and result
	 * publisher report settings.
	 */
	void publish(List<ResultPublisherProblem> problems, Map<SegmentId, HTMLFragment> generatedFragments, Project project, ILaunch job, ExecutionIdExposer idExposer, EditableResource resource, ResultPublisherDefinition publisherDefinition,
			ResultPublisherReportSettings reportSettings, TagDataStore tagDataStore,
			CustomReportSettings customReportSettings, String resultsServerURL);
	
	/**
	 * The custom report settings argument is named report here, and no publisher definition is
	 * passed.
	 */
	ReportOutput generateReports(List<ResultPublisherProblem> problems, Map<SegmentId, HTMLFragment> generatedFragments, Project project, ILaunch job, ExecutionIdExposer idExposer, EditableResource resource, TagDataStore tagDataStore,
	        CustomReportSettings report, String resultsServerURL);

}
