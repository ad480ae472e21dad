/*
 * Static helpers for a project's result publishers: listing them, finding one by name, copying
 * each publisher's default report settings into a new test suite, and turning publishing problems
 * into text. They also build a stand-alone file publisher whose report settings produce a JUnit
 * XML report. That JUnit report definition is built once when the class loads. It is added to
 * CustomReportsRegistry the first time the registry has no report with JUNIT_REPORT_ID.
 */
package com.talnoro.ghTester.gui.resultpublisher;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.gui.TestSuiteResource;
import com.talnoro.ghTester.project.ResultPublishers;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.customreports.CustomReportSegment;
import com.talnoro.ghTester.project.customreports.CustomReportSettings;
import com.talnoro.ghTester.project.customreports.CustomReportsRegistry;
import com.talnoro.ghTester.project.customreports.GHTesterReport;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherDefinition;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherFactory;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherReportSettings;
import com.talnoro.ghTester.project.resultpublisher.file.FileResultPublisherDefinition;
import com.talnoro.ghTester.project.resultpublisher.file.FileResultPublisherReportSettings;
import com.talnoro.ghTester.project.resultpublisher.file.FileResultPublisherSettings;
import com.talnoro.ghTester.runtime.resultpublisher.ResultPublisherProblem;
import com.talnoro.utils.throwable.ExceptionUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ResultPublisherUtils {

    /**
     * Fixed identifier of the generated JUnit report, used for registry lookup and as the report
     * id in the settings.
     */
    public static final String JUNIT_REPORT_ID = "954B6AE1-0CBB-4B33-9FF8-A3E426B4AFA2"; //$NON-NLS-1$

    /**
     * Built during class initialisation, so the registry always receives this one instance.
     */
    private static CustomReportSettings JUNIT_REPORT = X_createJUnitReport();

    /**
     * Returns an empty array when the project has no ResultPublishers object, so callers can test
     * the length instead of checking for null.
     */
    public static ResultPublisherDefinition[] getPublishers(Project project) {
        ResultPublishers publishersSettings = project.getProjectDefinition().getResultPublishers();
        if (publishersSettings != null) {
            List<ResultPublisherDefinition> publishers = publishersSettings.getResultPublisherDefinitions();
            return publishers.toArray(new ResultPublisherDefinition[0]);
        }

        return new ResultPublisherDefinition[0];
    }

    public static ResultPublisherDefinition getResultPublisherByName(Project project, String name) {
        return getResultPublisherByName(Arrays.asList(getPublishers(project)), name);
    }

    /**
     * Uses exact, case-sensitive name matching and returns the first match in list order, so with
     * duplicate names the earlier publisher wins. Returns null when nothing matches.
     */
    public static ResultPublisherDefinition getResultPublisherByName(List<ResultPublisherDefinition> definitions, String name) {
        for (ResultPublisherDefinition publisher : definitions) {
            if (publisher.getSettings().getName().equals(name)) {
                return publisher;
            }
        }
        return null;
    }

    /**
     * Does nothing for a null suite or one that already has entries. Each default is deep-cloned
     * and pointed at the project's definition. With three publishers of which one has a default,
     * the suite gets one entry and is saved; with none it is left untouched and not saved.
     */
    public static void addDefaultsToNewSuite(Project project, IApplicationItem newItem, TestSuiteResource suite) {
        if (suite == null) {
            return;
        }
        
        List<ResultPublisherReportSettings> settings = suite.getResultsPublisherReportSettings();
        if(settings != null && settings.size() > 0){
            //already filled in settings, so don't overwrite these
            return;
        }
        
        settings = new ArrayList<ResultPublisherReportSettings>();
        for (ResultPublisherDefinition def : getPublishers(project)) {
            if (def.getSettings().getDefaultReportSettings() != null) {
                ResultPublisherReportSettings reportSettings = def.getSettings().getDefaultReportSettings().deepClone();
                reportSettings.setResultPublisherDefinition(def);
                settings.add(reportSettings);
            }
        }

        if(settings.size() > 0){
            suite.setResultsPublisherReportSettings(settings);
            project.getApplicationModel().saveEditableResource(newItem.getID(), suite);
        }
    }

    /**
     * Each problem becomes its message, then ": " and the cause text when there is a cause, then a
     * blank line. For example, a message "Timeout" with no cause gives "Timeout\n\n".
     */
    public static String formatProblems(List<ResultPublisherProblem> problems) {
        StringBuffer sb = new StringBuffer();
        for (ResultPublisherProblem problem : problems) {
            sb.append(problem.getMessage());
            if (problem.getCause() != null) {
                sb.append(": ").append(ExceptionUtils.throwableToString(problem.getCause())).append("\n\n"); //$NON-NLS-1$ //$NON-NLS-2$
            } else {
                sb.append("\n\n"); //$NON-NLS-1$
            }
        }
        return sb.toString();
    }
    
    
    /**
     * Builds settings that publish live results every time into junitDir. The directory is set
     * both here and on the generated publisher. IOException can come from registering the report.
     */
    public static ResultPublisherReportSettings createJUnitReportSettings(String junitDir) throws IOException {
        FileResultPublisherReportSettings settings = new FileResultPublisherReportSettings();
        settings.setLocation(junitDir);
        settings.setReportId(X_getJUnitReportId());
        settings.setWhatToPublish(ResultPublisherReportSettings.WhatToPublish.Live);
        settings.setWhenToPublish(ResultPublisherReportSettings.WhenToPublish.Always);
        settings.setResultPublisherDefinition(X_createFileResultPublisher(junitDir));
        return settings;
    }

    /**
     * The publisher is created for these settings alone and is not added to the project's
     * publisher list here. Its default report settings are cleared.
     */
    private static ResultPublisherDefinition X_createFileResultPublisher(String junitDir) {
        FileResultPublisherDefinition definition = (FileResultPublisherDefinition)ResultPublisherFactory.createResultPublisher(ResultPublisherFactory.ResultPublisherType.FILE);
        FileResultPublisherSettings settings = (FileResultPublisherSettings) definition.getSettings();
        settings.setDefaultReportSettings(null); 
        settings.setEnabled(true);
        settings.setName("Generated JUnit Report");
        settings.setLocation(junitDir);
        return definition;
    }
    
    /**
     * Registers JUNIT_REPORT only when the registry lacks that id, then returns the fixed id.
     */
    private static String X_getJUnitReportId() throws IOException {
        CustomReportSettings report = CustomReportsRegistry.getInstance().getReportById(JUNIT_REPORT_ID);
        if (report == null) {
            report = JUNIT_REPORT;
            CustomReportsRegistry.getInstance().addReport(report);
        }
        return JUNIT_REPORT.getId();
    }

    /**
     * The report has one segment: the JUnit report as an XML attachment, with no filename, extra
     * text or chart.
     */
    private static CustomReportSettings X_createJUnitReport() {
        CustomReportSettings report = new CustomReportSettings();
        report.setId(JUNIT_REPORT_ID);
        report.setName("Generated JUnit Report");
        report.setOSFilename(null);

        CustomReportSegment segment = new CustomReportSegment();
        segment.setReport(GHTesterReport.JUnit);
        segment.setAttachMethod(CustomReportSegment.AttachMode.Attachment);
        segment.setReportFormat(CustomReportSegment.ReportFormat.XML);
        segment.setReportType(CustomReportSegment.ReportType.Report);
        segment.setFilename(null);
        segment.setAdditionalText(null);
        segment.setChart(null);

        report.setSegments(Arrays.asList(segment));
        
        return report;
    }
}
