/*
 * Lists the reports that can be generated. Each constant fixes five things: the data source it
 * reads, its localized display name, the stylesheet file that renders it, whether it is enabled
 * for a results server, and an optional augmenter. Segments persist a report by its constant name,
 * and toString shows the display name.
 */
package com.talnoro.ghTester.project.customreports;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.reportTemplates.PerformanceReportAugmenter;
import com.talnoro.ghTester.reportTemplates.ReportAugmenter;

/**
 * The reports possible to generate
 */
public enum GHTesterReport {
	/**
	 * None has no stylesheet and no augmenter, so code that applies a stylesheet must check for it
	 * first.
	 */
	None(ReportSource.Suite, GHMessages.BusinessLogicAction_none, null, false, null),
    DetailedTestSuite(ReportSource.Suite, GHMessages.GHTesterReport_detailedTestSuiteReport, "Test Suite Detailed Report.xsl", false, null), //$NON-NLS-1$
    /**
     * SuiteSummary is the only constant whose results-server flag is true.
     */
    SuiteSummary(ReportSource.Suite, GHMessages.GHTesterReport_suiteSummaryReport, "Test Suite Summary Report.xsl", true, null), //$NON-NLS-1$
    /**
     * PerformanceTest is the only constant that reads performance test data and the only one with
     * an augmenter; that single augmenter instance is shared by every use of the constant.
     */
    PerformanceTest(ReportSource.PerformanceTest, GHMessages.GHTesterReport_performaceTestReport, "Performance Test Report.xsl", false, new PerformanceReportAugmenter()), //$NON-NLS-1$
    TIBCOBWErrors(ReportSource.Suite, GHMessages.GHTesterReport_TIBCOBWErrorsReport, "TIBCO BusinessWorks Error Report.xsl", false, null), //$NON-NLS-1$
    TIBCOBWCoverage(ReportSource.Suite, GHMessages.GHTesterReport_TIBCOBWCoverageReport, "TIBCO BusinessWorks Coverage Report.xsl", false, null), //$NON-NLS-1$
    TIBCOBWPerformance(ReportSource.Suite, GHMessages.GHTesterReport_TIBCOBWPerformaceReport, "TIBCO BusinessWorks Performance Report.xsl", false, null), //$NON-NLS-1$
    SCACoverage(ReportSource.Suite, GHMessages.GHTesterReport_SCACoverageReport, "SCA Coverage Report.xsl", false, null),  //$NON-NLS-1$
    webMethodsErrors(ReportSource.Suite, GHMessages.GHTesterReport_webMethodsErrosReport, "webMethods Integration Server Error Report.xsl", false, null),   //$NON-NLS-1$
    webMethodsCoverage(ReportSource.Suite, GHMessages.GHTesterReport_webMethodsCoverageReport, "webMethods Integration Server Coverage Report.xsl", false, null),   //$NON-NLS-1$
    webMethodsPerformance(ReportSource.Suite, GHMessages.GHTesterReport_webMethodsPerformaceReport, "webMethods Integration Server Performance Report.xsl", false, null),    //$NON-NLS-1$
    Documentation(ReportSource.Suite, GHMessages.GHTesterReport_documentationReport, "Documentation Report.xsl", false, null),    //$NON-NLS-1$
    JUnit(ReportSource.Suite, GHMessages.GHTesterReport_junitReport, "JUnit Report.xsl", false, null),   //$NON-NLS-1$
    XML(ReportSource.Suite, GHMessages.GHTesterReport_RawXMLReportName, "IdentityTransform.xsl", false, null); //$NON-NLS-1$
    
    /**
     * Each field is assigned only in the constructor, and no setter is shown.
     */
    private String displayName;
    private String stylesheet;
    private boolean resultsServerEnabled;
    private ReportSource reportSource;
    private ReportAugmenter augmenter;
    
    /**
     * The constructor takes the report source first, an order that differs from the order in which
     * the fields are declared, so each argument must be matched carefully when a constant is
     * added.
     */
    GHTesterReport(ReportSource reportSource, String displayName, String stylesheet,
    			   boolean resultsServerEnabled, ReportAugmenter augmenter) {
        this.displayName = displayName;
        this.stylesheet = stylesheet;
        this.resultsServerEnabled = resultsServerEnabled;
        this.reportSource = reportSource;
        this.augmenter = augmenter;
    }
    
    public ReportSource getReportSource() {
		return this.reportSource;
	}
    
    public String getDisplayName() {
        return displayName;
    }
    
    public String getStylesheet() {
        return stylesheet;
    }

    public boolean isResultsServerEnabled() {
    	return resultsServerEnabled;
    }
    
    public ReportAugmenter getAugmenter() {
        return augmenter;
    }
    
    @Override
    public String toString() {
        return getDisplayName();
    }

}
