/*
 * Holds the settings for one segment of a custom report and converts them to and from a Config
 * under fixed keys. saveState writes the report type and then only the field that type uses,
 * either the report or the chart, followed by the text, format, attach mode and file name.
 * restoreState reads every key and fills in defaults for any that are missing. copyTo and
 * deepClone duplicate a segment field by field. getTechnicalDescription builds a one-line summary
 * of the segment.
 */
package com.talnoro.ghTester.project.customreports;

import com.talnoro.config.Config;
import com.talnoro.ghTester.nls.GHMessages;

import org.apache.commons.lang.StringUtils;

/**
 * Holds the configuration of a single segment of a custom report.
 */

public class CustomReportSegment {
    /**
     * Default additional text to include
     */
    public static final String DEFAULT_ADDITIONAL_TEXT = GHMessages.CustomReportSegment_defaultAddtionalText;
    
    /**
     * These keys name the entries in saved configurations; renaming one stops previously saved
     * values from being read back.
     */
    private static final String REPORT_TYPE = "type"; //$NON-NLS-1$
    private static final String ADDITIONAL_TEXT = "text"; //$NON-NLS-1$
    private static final String REPORT = "report"; //$NON-NLS-1$
    private static final String CHART = "chart"; //$NON-NLS-1$
    private static final String REPORT_FORMAT = "format"; //$NON-NLS-1$
    private static final String ATTACH_METHOD = "attach"; //$NON-NLS-1$
    private static final String FILENAME = "filename"; //$NON-NLS-1$
   

    /**
     * The kind of report to generate
     */
    public enum ReportType {
        /**
         * Each constant carries a localized label, and toString returns it, so anything that
         * renders the constant shows that label instead of the enum name.
         */
        Report(GHMessages.CustomReportSegment_report),
        Chart(GHMessages.CustomReportSegment_chart);
        
        private final String m_displayKey;
        
        private ReportType(final String displayKey) {
            m_displayKey = displayKey;
        }

        @Override
		public String toString() {
            return m_displayKey;
        }
    }
    
    /**
     * The format of the report.
     */
    public enum ReportFormat {
        /**
         * Each constant pairs a display name with a file extension. Link is the only one with a
         * localized name, and its extension is empty.
         */
        HTML("HTML", ".html"),  //$NON-NLS-1$  //$NON-NLS-2$
        PDF("PDF", ".pdf"),  //$NON-NLS-1$  //$NON-NLS-2$
        JPEG("JPEG", ".jpg"),  //$NON-NLS-1$  //$NON-NLS-2$
        PNG("PNG", ".png"), //$NON-NLS-1$  //$NON-NLS-2$
        GIF("GIF", ".gif"), //$NON-NLS-1$  //$NON-NLS-2$
        Link(GHMessages.CustomReportSegment_link, ""),  //$NON-NLS-1$
        XML("XML", ".xml");  //$NON-NLS-1$  //$NON-NLS-2$
        
        private final String m_name;
        private final String m_extension;
        
        private ReportFormat(final String name, final String extension) {
            m_name = name;
            m_extension = extension;
        }
        
        public String getExtension() {
            return m_extension;
        }
        
        public String getDisplayName() {
            return m_name;
        }
    }

    /**
     * Mode of attaching the report
     */
    public enum AttachMode {
        /**
         * Each constant carries a localized display name, which getTechnicalDescription uses
         * instead of the constant's name.
         */
        Inline(GHMessages.CustomReportSegment_inline),
        Attachment(GHMessages.CustomReportSegment_attachment),
        SeparateAttachment(GHMessages.CustomReportSegment_separateAttachment);
        
        private final String m_displayName;
        
        private AttachMode(final String displayName) {
            m_displayName = displayName;
        }
        
        public String getDisplayName() {
            return m_displayName;
        }
    }

    /** Type of report to be generated */
    private ReportType m_reportType;

    /** The report to generate */
    private GHTesterReport m_report;

    /** The chart to generate */
    private String m_chart;

    /** Additional text for the report or chart */
    private String m_additionalText;

    /** Content format of the report */
    private ReportFormat m_reportFormat;

    /** Method to attach the report with */
    private AttachMode m_attachMethod;

    /** The file name to use */
    private String m_filename;
    
    public void saveState(final Config config) {
        // Enums are stored by name() and read back with valueOf, so renaming a constant breaks
        // configurations saved earlier.
        config.set(REPORT_TYPE, m_reportType.name());
        
        // Only the field that matches the report type is written, so a Chart segment stores no
        // report key and a Report segment stores no chart key.
        switch(m_reportType) {
        case Report:
            config.set(REPORT, m_report.name());
            break;
            
        case Chart:
            config.set(CHART, m_chart);
            break;
        }
        
        config.set(ADDITIONAL_TEXT, m_additionalText);
        config.set(REPORT_FORMAT, m_reportFormat.name());
        config.set(ATTACH_METHOD, m_attachMethod.name());
        config.set(FILENAME, m_filename);
    }

    public void restoreState(final Config config) {
        String value;
        value = config.getString(REPORT_TYPE, null);
        // A missing key defaults to Report. A stored name that matches no constant makes valueOf
        // throw IllegalArgumentException.
        m_reportType = (value == null ? ReportType.Report : ReportType.valueOf(value));
        
        value = config.getString(REPORT, null);
        // An absent key, as when a Chart segment was saved into an empty config, gives
        // DetailedTestSuite.
        m_report = (value == null ? GHTesterReport.DetailedTestSuite : GHTesterReport.valueOf(value));
        
        value = config.getString(CHART, null);
        // A blank chart path is stored as null, and getTechnicalDescription prints null as -none-.
        m_chart = (StringUtils.isBlank(value) ? null : value);
        
        // The additional text and file name stay null when their keys are absent;
        // DEFAULT_ADDITIONAL_TEXT is not applied here.
        m_additionalText = config.getString(ADDITIONAL_TEXT, null);
        
        value = config.getString(REPORT_FORMAT, null);
        m_reportFormat = (value == null ? ReportFormat.HTML : ReportFormat.valueOf(value));
        
        value = config.getString(ATTACH_METHOD, null);
        m_attachMethod = (value == null ? AttachMode.Inline : AttachMode.valueOf(value));
        
        m_filename = config.getString(FILENAME, null);
    }
    
    public CustomReportSegment deepClone() {
        // Relies on copyTo to fill every field, so a field added later must also be copied there
        // or the clone will lose it.
        CustomReportSegment result = new CustomReportSegment();
        copyTo(result);
        return result;
    }
    
    /**
     * Copies all seven fields through their setters. The values are enum constants or strings,
     * which cannot change, so sharing them keeps the copy independent of the source.
     */
    public void copyTo(final CustomReportSegment copy) {
        copy.setAdditionalText(getAdditionalText());
        copy.setAttachMethod(getAttachMethod());
        copy.setChart(getChart());
        copy.setFilename(getFilename());
        copy.setReport(getReport());
        copy.setReportFormat(getReportFormat());
        copy.setReportType(getReportType());
    }
    
    /* accessors */

    public ReportType getReportType() {
        return m_reportType;
    }

    public void setReportType(ReportType reportType) {
        this.m_reportType = reportType;
    }

    public GHTesterReport getReport() {
        return m_report;
    }

    public void setReport(GHTesterReport report) {
        this.m_report = report;
    }

    public String getChart() {
        return m_chart;
    }

    public void setChart(String chart) {
        this.m_chart = chart;
    }

    public String getAdditionalText() {
        return m_additionalText;
    }

    public void setAdditionalText(String additionalText) {
        this.m_additionalText = additionalText;
    }

    public ReportFormat getReportFormat() {
        return m_reportFormat;
    }

    public void setReportFormat(ReportFormat reportFormat) {
        this.m_reportFormat = reportFormat;
    }

    public AttachMode getAttachMethod() {
        return m_attachMethod;
    }

    public void setAttachMethod(AttachMode attachMethod) {
        this.m_attachMethod = attachMethod;
    }

    public String getFilename() {
        return m_filename;
    }
    public void setFilename(String filename) {
        this.m_filename = filename;
    }
    
    public String getTechnicalDescription() {
        final String what;
        // Any type other than Report is handled as a chart, which currently means Chart.
        switch(getReportType()) {
        case Report:
            what = m_report.getDisplayName();
            break;
            
        default:
            if (m_chart == null) {
                what = "-none-"; //$NON-NLS-1$
            }
            else {
                // Only the part after the last slash is kept; for example "Charts/Weekly/Load"
                // becomes "Load", and a path with no slash is kept whole.
                final int index = m_chart.lastIndexOf('/');
                if (index > -1) {
                    what = m_chart.substring(index + 1, m_chart.length());
                }
                else {
                    what = m_chart;
                }
            }
            break;
        }
        
        // For example, a PDF chart named Load with the file name out.pdf gives "Chart=Load
        // [Format=PDF Attach=<attach display name> Filename=out.pdf]". A blank file name drops the
        // Filename part.
        return String.format(
            "%s=%s [Format=%s Attach=%s%s]", //$NON-NLS-1$
            getReportType().name(),
            what,
            getReportFormat().name(),
            getAttachMethod().getDisplayName(),
            (StringUtils.isBlank(getFilename()) ? "" : " Filename=" + getFilename())); //$NON-NLS-1$
    }
    
}
