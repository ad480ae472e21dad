/*
 * Builds one report string and a set of resource files from a list of custom report segments.
 * generateReport first wraps segments whose report has an augmenter, then makes one HTMLFragment
 * per segment, taking fragments from the shared image cache when present. A segment that fails is
 * logged, recorded as a problem and skipped. When at least one fragment is valid, the non-CSS
 * resources are stored, and either a JUnit fragment's body is used as is or the fragments are
 * wrapped in an HTML page whose head inlines the CSS resources. The results are read back through
 * getReport and getResources after that call.
 */
package com.talnoro.ghTester.reportTemplates;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.customreports.AugmentedReportSegment;
import com.talnoro.ghTester.project.customreports.CustomReportSegment;
import com.talnoro.ghTester.project.customreports.GHTesterReport;
import com.talnoro.ghTester.runtime.jobs.ExecutionIdExposer;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghTester.runtime.resultpublisher.AbstractResultPublisher;
import com.talnoro.ghTester.runtime.resultpublisher.ResultPublisherProblem;
import com.talnoro.ghTester.runtime.resultpublisher.ResultPublisherRunner;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.utils.FileUtilities;
import com.talnoro.utils.PairValue;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Used to generate a custom report. 
 */
public class CustomReportGenerator {
    
    /**
     * Heading put ahead of the report when the project's result reader has no valid connection.
     */
    private static final String INVALID_DB_MESSAGE = 
        "<h1>" + GHMessages.CustomReportGenerator_invalidDatabaseConnection + "</h1>\n";

    /**
     * Assigned only by generateReport and only when some fragment is valid; otherwise it keeps its
     * earlier value, null on a fresh instance.
     */
    private String m_report;
    /**
     * Non-CSS resources of valid fragments; CSS files are inlined into the page head instead.
     */
    private Set<File> m_resources;
	
	/**
	 * Generates an Custom report based on the selected Reports for the job
	 * 
	 * @param problems
	 * @param project
	 * @param job
	 * @param idExposer
	 * @param resource
	 * @param resultsServerURL
	 * @param tagReplacer
	 * @param segments
	 * @param imageSegmentCache
	 * @param reportName
	 */
	public void generateReport(
	        List<ResultPublisherProblem> problems, 
	        Project project,
	        ILaunch job,	
            ExecutionIdExposer idExposer,
            EditableResource resource,
	        String resultsServerURL,
	        TagDataStoreTagReplacer tagReplacer,
	        List<CustomReportSegment> segments,
	        Map<AbstractResultPublisher.SegmentId, HTMLFragment> imageSegmentCache,
	        String reportName) {
	    
	    // Each fragment is paired with its segment because getBody and getResources both need the
	    // segment.
	    List<PairValue<HTMLFragment, CustomReportSegment>> fragments = new ArrayList<PairValue<HTMLFragment, CustomReportSegment>>();
        // Reassigning the parameter makes the loop work on the augmented copy; the caller's list
        // is not changed.
        segments = generateAugmentedList(segments);
	    String jUnitReport = null;
        for (int i = 0; i < segments.size(); i++) {
	        try {
	            CustomReportSegment segment = segments.get(i);
        		AbstractResultPublisher.SegmentId id = new AbstractResultPublisher.SegmentId(segment, idExposer);	
                // A cached fragment is used without regenerating it, so a cache hit never sets
                // jUnitReport.
                HTMLFragment fragment = imageSegmentCache.get(id);
        		if (fragment == null) {
        		    if (segment instanceof AugmentedReportSegment) {
        		        fragment = generateAugmentedFragment(problems, imageSegmentCache, project, job, idExposer, resource, resultsServerURL, tagReplacer, (AugmentedReportSegment)segment);
        		    } else {
            	        fragment = ReportFragmentFactory.createFragment(segment.getReportType(), segment.getReportFormat());
            	        fragment.generateFragment(project, job, idExposer, resource, resultsServerURL, tagReplacer, segment);
            	        // A fragment that does not augment is kept whole. If several such
            	        // fragments exist, the last one's body wins, and every other fragment is
            	        // left out of the final report.
            	        if (!fragment.shouldAugmentReport()) {
            	            jUnitReport = fragment.getBody(segment);
            	        }
        		    }
        		}
                fragments.add(PairValue.of(fragment, segment));
	        } catch (Throwable e) {
	            Logger.getLogger(CustomReportGenerator.class.getName()).log(Level.SEVERE, "Unable to generate Custom Report Segment.", e);
                problems.add(new ResultPublisherProblem("Unable to generate Custom Report Segment.", e));
	        }
		}
	    // With no valid fragment, neither m_resources nor m_report is assigned.
	    if (reportHasData(fragments)) {
            m_resources = buildResourceSet(fragments);
	        if (jUnitReport != null) {
	            // If we have a single JUnit fragment we don't need to construct the html around it.
	            m_report = project.getResultReader().isValidConnection() ? jUnitReport : INVALID_DB_MESSAGE + jUnitReport;
	        } else {
    	        m_report = buildHTMLReport(problems, project, reportName, fragments);
	        }
	    }
	}
	
	/**
	 * Check if a report has any data or not
	 * 
	 * @param fragments  List of fragments from the Custom Report
	 * @return TRUE : if any of the fragment from the report has data
	 *         FALSE: if none of the fragments has any data
	 */
    private boolean reportHasData(List<PairValue<HTMLFragment, CustomReportSegment>> fragments) {
        // Returns at the first valid fragment, so an empty list gives false.
        for (PairValue<HTMLFragment, CustomReportSegment> fragment : fragments) {
            if (fragment.getFirst().isValid()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Child segments are built like top-level ones, but only Chart children are put into the
     * cache, so a later segment with an equal SegmentId reuses that fragment. A failing child is
     * recorded and left out, and the augmented segment combines whichever children succeeded.
     */
    private HTMLFragment generateAugmentedFragment(
            List<ResultPublisherProblem> problems, 
            Map<AbstractResultPublisher.SegmentId, HTMLFragment> imageSegmentCache, 
            Project project, 
            ILaunch job, 
            ExecutionIdExposer idExposer, 
            EditableResource resource, 
            String resultsServerURL, 
            TagDataStoreTagReplacer tagReplacer,
            AugmentedReportSegment augmentedSegment) {
        List<PairValue<HTMLFragment, CustomReportSegment>> fragments = new ArrayList<PairValue<HTMLFragment, CustomReportSegment>>();
        List<CustomReportSegment> segments = augmentedSegment.getSegments();
        for (int i = 0; i < segments.size(); i++) {
            try {
                CustomReportSegment segment = segments.get(i);
                AbstractResultPublisher.SegmentId id = new AbstractResultPublisher.SegmentId(segment, idExposer);
                HTMLFragment fragment = imageSegmentCache.get(id);
                if (fragment == null) {
                    fragment = ReportFragmentFactory.createFragment(segment.getReportType(), segment.getReportFormat());
                    fragment.generateFragment(project, job, idExposer, resource, resultsServerURL, tagReplacer, segment);
                    if (segment.getReportType() == CustomReportSegment.ReportType.Chart) {
                        imageSegmentCache.put(id, fragment);
                    }
                }
                fragments.add(PairValue.of(fragment, segment));
            } catch (Throwable e) {
                Logger.getLogger(CustomReportGenerator.class.getName()).log(Level.SEVERE, "Unable to generate Custom Report Segment.", e);
                problems.add(new ResultPublisherProblem("Unable to generate Custom Report Segment.", e));
            }
        }
        return augmentedSegment.generateFragment(fragments);
    }

    public String getReport() {
        return m_report;
    }
    
    public Set<File> getResources() {
        return m_resources;
    }
    
    /**
     * Report segments whose report has an augmenter are swapped for an AugmentedReportSegment
     * wrapping them. Every other segment, including a Report segment with no report, is added
     * unchanged, and order is kept.
     */
    private List<CustomReportSegment> generateAugmentedList(List<CustomReportSegment> segments) {
        List<CustomReportSegment> augmented = new ArrayList<CustomReportSegment>();
        for (CustomReportSegment segment : segments) {
            if (segment.getReportType() == CustomReportSegment.ReportType.Report && segment.getReport() != null) {
                ReportAugmenter augmenter = segment.getReport().getAugmenter();
                if (augmenter != null) {
                    segment = new AugmentedReportSegment(segment);
                }
            }
            augmented.add(segment);
        }
        return augmented;
    }

    private String buildHTMLReport(
            List<ResultPublisherProblem> problems, 
            Project project,
            String reportName, 
            List<PairValue<HTMLFragment, CustomReportSegment>> fragments) {
        StringBuilder sb = new StringBuilder();
        sb.append("<html>\n")
          .append(generateHead(problems, reportName, fragments))
          .append('\n');
        sb.append("   <body>\n");
        GHTesterReport ghTesterReport = getGHTesterReport(fragments);
        // getGHTesterReport returns null for anything but a single fragment, and null differs from
        // None. So with several fragments the warning appears whenever the connection is invalid,
        // while a single None report never shows it.
        if (ghTesterReport != GHTesterReport.None && !project.getResultReader().isValidConnection()) {
            sb.append(INVALID_DB_MESSAGE)
              .append('\n');
        }
        // Invalid fragments are skipped, but the index still counts them when deciding on a page
        // break, so the last shown fragment can still get one if invalid fragments follow it.
        for (int i = 0; i < fragments.size(); i++) {
        	PairValue<HTMLFragment, CustomReportSegment> fragment = fragments.get(i);
        	if (fragment.getFirst().isValid()) {
	            String body = fragment.getFirst().getBody(fragment.getSecond());
	            // A lone fragment is emitted bare, with no anchor or page break.
	            if (fragments.size() > 1) {
            		// When multiple fragments are added to a report, we need to clearly define each html fragment...
	                body = formatReportWrapper(fragment, body, i < (fragments.size()-1));
	            }
	            sb.append(body).append('\n');
        	}
        }
        sb.append("   </body>\n");
        sb.append("</html>\n");
        return sb.toString();
    }
    
    /**
     * Wraps a body in an anchor named by the fragment's index location, so it can be linked to,
     * and adds a page-break-after style when asked. With three fragments, indices 0 and 1 get
     * pageBreak true and index 2 gets false, since i < size - 1 fails only for the last index.
     */
    public static String formatReportWrapper(PairValue<HTMLFragment, CustomReportSegment> fragment, String html, boolean pageBreak) {
    	String style = "";
    	if (pageBreak) {
    		style = " style=\"page-break-after:always\"";
    	}
    	return String.format("<a name=\"%s\"><p%s><div>%s</div></p></a>", 
    	        fragment.getFirst().getIndexLocationName(),
    			style,
    			html);
    }

    /**
     * Resources are gathered into a set, so a stylesheet shared by several fragments is inlined
     * once, in the set's unspecified iteration order. Files that are not .css add nothing. A
     * stylesheet that cannot be read is logged and recorded as a problem, and the head is still
     * produced.
     */
    private String generateHead(
            List<ResultPublisherProblem> problems,
            String reportName, 
            List<PairValue<HTMLFragment, CustomReportSegment>> fragments) {
        Set<File> resources = new HashSet<File>();
        for (PairValue<HTMLFragment, CustomReportSegment> fragment : fragments) {
            if (fragment.getFirst().isValid()) {
                List<File> fragmentResources = fragment.getFirst().getResources(fragment.getSecond());
                if (fragmentResources != null) {
                    resources.addAll(fragmentResources);
                }
            }
        }
        String title = getReportName(reportName, fragments);
        StringBuffer sb = new StringBuffer();
        sb.append("   <head>\n");
        sb.append("      <title>").append(title).append("</title>\n");
        sb.append("      <meta http-equiv=\"Content-Type\" content=\"text/xml; charset=UTF-8\">\n");
        sb.append("      <style type=\"text/css\">\n");
        for (File file : resources) {
            try {
                String cssBody = getStyleSheetInfo(file);
                if (cssBody != null) {
                    sb.append(cssBody).append('\n');
                }
            } catch (IOException e) {
                Logger.getLogger(ResultPublisherRunner.class.getName()).log(Level.SEVERE, "Stylesheet could not be read: " + file.getAbsolutePath(), e);
                problems.add(new ResultPublisherProblem("Stylesheet could not be read: " + file.getAbsolutePath(), e));
            }
        }
        sb.append("      </style>\n");
        sb.append("   </head>\n");
        return sb.toString();
    }

    /**
     * Only a sole Report segment that has a report overrides the given name, replacing it with
     * that report's display name. With two fragments, reportName is always kept.
     */
    private String getReportName(String reportName, List<PairValue<HTMLFragment, CustomReportSegment>> fragments) {
        if (fragments.size() == 1) {
            CustomReportSegment segment = fragments.get(0).getSecond();
            if (segment.getReportType() == CustomReportSegment.ReportType.Report && segment.getReport() != null) {
                reportName = segment.getReport().getDisplayName();
            }
        }
        return reportName;
    }

    /**
     * Returns the sole segment's report, which may itself be null, and returns null for zero or
     * several fragments.
     */
    private GHTesterReport getGHTesterReport(List<PairValue<HTMLFragment, CustomReportSegment>> fragments) {
        if (fragments.size() == 1) {
            CustomReportSegment segment = fragments.get(0).getSecond();
            return segment.getReport();
        }
        return  null;
    }

    private String getStyleSheetInfo(File file) throws IOException {
        // The suffix check ignores case, so STYLE.CSS is read too; a null file or any other
        // extension yields null.
        if (file != null && file.getName().toLowerCase().endsWith(".css")) {
            return FileUtilities.readAllText(file);
        }
        return null;
    }
    
    /**
     * Complements generateHead by keeping only the non-CSS files of valid fragments, de-duplicated
     * by the set.
     */
    private Set<File> buildResourceSet(List<PairValue<HTMLFragment, CustomReportSegment>> fragments) {
        Set<File> resources = new HashSet<File>();
        for (PairValue<HTMLFragment, CustomReportSegment> fragment : fragments) {
            if (fragment.getFirst().isValid()) {
                List<File> fragmentResources = fragment.getFirst().getResources(fragment.getSecond());
                if (fragmentResources != null) {
                    for (File file : fragmentResources) {
                        if (file.getName().toLowerCase().endsWith(".css") == false) {
                            resources.add(file);
                        }
                    }
                }
            }
        }
        return resources;
    }
}
