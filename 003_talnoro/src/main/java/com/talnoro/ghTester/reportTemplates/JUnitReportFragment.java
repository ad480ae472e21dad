/*
 * Produces a fragment whose PDF and HTML bodies are the full generated report for the segment,
 * titled with the JUnit display name. Because shouldAugmentReport returns false,
 * CustomReportGenerator uses this body as the whole report instead of wrapping it in a page.
 */
package com.talnoro.ghTester.reportTemplates;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.customreports.CustomReportSegment;
import com.talnoro.ghTester.project.customreports.GHTesterReport;
import com.talnoro.ghTester.publishresults.PDFReportGenerator;
import com.talnoro.ghTester.runtime.jobs.ExecutionIdExposer;
import com.talnoro.ghTester.runtime.jobs.ILaunch;

public class JUnitReportFragment extends AbstractReportFragment {

	@Override
	protected void generateFragment(Project project, ILaunch job, ExecutionIdExposer idExposer, EditableResource resource, String resultsServerURL, CustomReportSegment segment) throws Exception {
        String fullReport = PDFReportGenerator.getInstance().generateHTMLReport(project, job, idExposer, segment.getReport(), GHTesterReport.JUnit.getDisplayName());
		setPDFBody(fullReport);
		setHTMLBody(fullReport);
	}

    @Override
    public boolean shouldAugmentReport() {
        return false;
    }
}
