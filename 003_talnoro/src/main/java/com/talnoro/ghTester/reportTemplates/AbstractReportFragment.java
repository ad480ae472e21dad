/*
 * Base for report fragments that keeps separate bodies and resource file lists for HTML and PDF
 * output, and returns one or the other according to the segment's report format. The public
 * generateFragment first turns the segment's additional text into a styled HTML div, which
 * subclasses read through getAdditionalTextHtml. It then hands off to the abstract
 * generateFragment, where a subclass fills the bodies, resources, index name and validity through
 * the protected setters.
 */
package com.talnoro.ghTester.reportTemplates;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.customreports.CustomReportSegment;
import com.talnoro.ghTester.runtime.jobs.ExecutionIdExposer;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagNotFoundException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractReportFragment
implements HTMLFragment {

    private List<File> m_pdfResources = new ArrayList<File>();
    private List<File> m_htmlResources = new ArrayList<File>();
    private String m_pdfBody = null;
    private String m_htmlBody = null;
    private String m_additionalTextHTML = null;
    private final String m_locationName;
    private String m_indexName;
    private boolean m_isValid = true;

    public AbstractReportFragment() {
        // Fixed for each instance: a UUID whose two halves are the construction time in
        // milliseconds and the nanoTime value.
        m_locationName = new UUID(System.currentTimeMillis(), System.nanoTime()).toString();
    }

    /**
     * @return the additionalTextHTML
     */
    protected String getAdditionalTextHtml() {
        return m_additionalTextHTML;
    }

    @Override
    public String getBody(CustomReportSegment segment) {
        // Any format other than HTML gets the PDF body. Both bodies stay null until a subclass
        // sets them.
        if (segment.getReportFormat() == CustomReportSegment.ReportFormat.HTML) {
            return m_htmlBody;
        }
        else {
            return m_pdfBody;
        }
    }

    protected void setPDFBody(String html) {
        m_pdfBody = html;
    }

    protected void setHTMLBody(String html) {
        m_htmlBody = html;
    }

    @Override
    public String getIndexLocationName() {
        return m_locationName;
    }

    @Override
    public String getIndexDisplayName() {
        return m_indexName;
    }

    protected void setIndexDisplayName(String indexName) {
        m_indexName = indexName;
    }

    @Override
    public List<File> getResources(CustomReportSegment segment) {
        if (segment.getReportFormat() == CustomReportSegment.ReportFormat.HTML) {
            return m_htmlResources;
        }
        else {
            return m_pdfResources;
        }
    }

    @Override
    public boolean isValid() {
        return m_isValid;
    }

    protected void setValid(boolean isValid) {
        m_isValid = isValid;
    }

    protected void setPDFResources(List<File> resources) {
        // The given list is stored as is, so later changes the caller makes to it show through
        // getResources.
        m_pdfResources = resources;
    }

    protected void setHTMLResources(List<File> resources) {
        m_htmlResources = resources;
    }

    @Override
    public void generateFragment(Project project, ILaunch job,
            ExecutionIdExposer idExposer, EditableResource resource,
            String resultsServerLink, TagDataStoreTagReplacer replacer, CustomReportSegment segment) throws Exception {
        // Runs before the subclass hook so that getAdditionalTextHtml already holds this run's
        // text while the fragment is built. The value is null when no text results.
        m_additionalTextHTML = generateAdditionalText(replacer, segment);
        generateFragment(project, job, idExposer, resource, resultsServerLink, segment);
    }

    protected abstract void generateFragment(Project project, ILaunch job,
            ExecutionIdExposer idExposer, EditableResource resource,
            String resultsServerLink, CustomReportSegment segment) throws Exception;

    private String generateAdditionalText(
            TagDataStoreTagReplacer replacer, CustomReportSegment segment) {
        String text = segment.getAdditionalText();
        if (!StringUtils.isBlank(text)) {
            try {
                text = String.valueOf(replacer.processTaggedString(text));
            }			
            catch (TagNotFoundException e) {
                // Unresolved tags are left in the text as they are
                Logger.getLogger(getClass().getName()).finer("Failed to replace all tags." + e.getMessage());
            }
            // Checked a second time because tag replacement can leave only whitespace, for example
            // text holding just one tag that resolves to an empty value.
            if (StringUtils.isBlank(text)) {
                return null;
            }
            // Each line break style (CRLF, CR or LF) becomes one <br>. CRLF is tried first, so
            // "a\r\nb" gives "a<br>b" rather than two breaks.
            text =  text.replaceAll("\\r\\n|\\r|\\n", "<br>");
            // The text is wrapped without HTML escaping, so any markup in it passes into the
            // report unchanged.
            text = String.format("<div style=\"color:#111;font-family:Arial, Helvetica, sans-serif;font-size:14px;" +
                    "margin: 0px 0px 3px 0px;\">%s</div>", text);
            return text;
        }
        return null;
    }
}
