/*
 * Contract for a report segment. Given a project, launch, execution id exposer and resource, it
 * produces an HTML body and the files that body needs. It also exposes index names, a validity
 * flag and whether the segment augments the report.
 */
package com.talnoro.ghTester.reportTemplates;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.customreports.CustomReportSegment;
import com.talnoro.ghTester.runtime.jobs.ExecutionIdExposer;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.tags.TagDataStoreTagReplacer;

import java.io.File;
import java.util.List;

public interface HTMLFragment {
	
	public void generateFragment(Project project, ILaunch job, ExecutionIdExposer idExposer, EditableResource resource, String resultsServerLink, TagDataStoreTagReplacer replacer, CustomReportSegment segment ) throws Exception;
	public List<File> getResources(CustomReportSegment basicReportsOption);
	public String getBody(CustomReportSegment basicReportsOption);
	public String getIndexLocationName();
	public String getIndexDisplayName();
	public boolean isValid();
	public boolean shouldAugmentReport();
	
}
