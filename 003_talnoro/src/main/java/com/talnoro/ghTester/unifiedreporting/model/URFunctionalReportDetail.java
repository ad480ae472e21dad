/*
 * Describes an externally hosted functional report to the results registry, with a fixed report
 * name and content type, and the URL given at construction as its link.
 */
package com.talnoro.ghTester.unifiedreporting.model;

import com.hcl.test.qs.resultsregistry.IReportDetails;

import java.net.MalformedURLException;
import java.net.URISyntaxException;

public class URFunctionalReportDetail implements IReportDetails {
    private final String reportURL;

    /**
     * The URL string is stored as given and not parsed here.
     */
    public URFunctionalReportDetail(String reportURL) throws MalformedURLException, URISyntaxException {
        this.reportURL = reportURL;
    }

    @Override
    public String getReportName() {
        return "REPORT#FUNCTIONAL";
    }

    @Override
    public String getContentType() {
        return "report/external";
    }

    @Override
    public String getReportHRef() {
        return reportURL;
    }

}
