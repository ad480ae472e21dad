/*
 * Fills both the PDF and HTML bodies of a fragment with the same text, chosen in one of three
 * ways. Link format gives a link to the results server. Any report other than None gives the
 * extracted body of a freshly generated full report. Otherwise the body is just the additional
 * text. Only the generated-report case sets resources and an index display name. Because
 * shouldAugmentReport returns true, CustomReportGenerator wraps this fragment in a full page
 * instead of using its body alone.
 */
package com.talnoro.ghTester.reportTemplates;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.customreports.CustomReportSegment;
import com.talnoro.ghTester.project.customreports.GHTesterReport;
import com.talnoro.ghTester.publishresults.PDFReportGenerator;
import com.talnoro.ghTester.runtime.jobs.ExecutionIdExposer;
import com.talnoro.ghTester.runtime.jobs.ILaunch;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class HTMLReportFragment extends AbstractReportFragment {

	@Override
	protected void generateFragment(Project project, ILaunch job, ExecutionIdExposer idExposer, EditableResource resource, String resultsServerURL, CustomReportSegment segment) throws Exception {
        BasicReportContentExtractor extractor = new BasicReportContentExtractor();
		if (segment.getReportFormat() == CustomReportSegment.ReportFormat.Link) {
		    // The results server URL goes straight into href, and the report's display name
		    // becomes the link text.
		    String body = addAdditionalText(String.format("<br><a href=\"%s\">Results Server: %s</a></br>", resultsServerURL, segment.getReport().getDisplayName()));
			setPDFBody(body);
			setHTMLBody(body);
		} else if (segment.getReport() != GHTesterReport.None) {
			String fullReport = PDFReportGenerator
					.getInstance()
					.generateHTMLReport(
							project,
							job,
                            idExposer,
							segment.getReport(),
							segment.getReport().getDisplayName());
			
		    String body = addAdditionalText(extractor.getContent(segment.getReport().getStylesheet(), fullReport));
		    setPDFBody(body);
		    setHTMLBody(body);
		    
		    // Stylesheet links found in the full report become full resource paths, and links
		    // without an href are dropped. They are added after the resources the generator
		    // requires for any HTML output.
		    Set<Link> links = extractor.getCSSLinks(segment.getReport().getStylesheet(), fullReport);
		    setIndexDisplayName(segment.getReport().getDisplayName());
		    
		    List<File> resources = new ArrayList<File>();
		    resources.addAll(PDFReportGenerator.getInstance().getRequiredResourcesForHTML());
		    for (Link link : links) {
		        if (link.getHref() != null) {
		            resources.add(PDFReportGenerator.getInstance().getResourceFullPath(link.getHref()));
		        }
		    }
		    setPDFResources(resources);
		    setHTMLResources(resources);
		} else {
		    // With no report, the body is only the additional text, which may be null.
		    String body = getAdditionalTextHtml();
			setPDFBody(body);
			setHTMLBody(body);
		}
	}

    /**
     * Prepends the additional text and a newline when there is any; additional text A and html B
     * give A, a newline, then B.
     */
    private String addAdditionalText(String html) {
        if (getAdditionalTextHtml() != null) {
            html = String.format("%s\n%s", getAdditionalTextHtml(), html);
        }
        return html;
    }
	
    @Override
    public boolean shouldAugmentReport() {
        return true;
    }
}
