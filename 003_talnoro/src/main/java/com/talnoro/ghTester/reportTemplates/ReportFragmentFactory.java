/*
 * Picks the fragment that renders a custom report segment from its type and format. A Report
 * segment also depends on its format: XML output gets a JUnit-style fragment and every other
 * format gets the HTML report fragment.
 */
package com.talnoro.ghTester.reportTemplates;

import com.talnoro.ghTester.project.customreports.CustomReportSegment;

public class ReportFragmentFactory {
    public static HTMLFragment createFragment( CustomReportSegment.ReportType type, CustomReportSegment.ReportFormat format ) {
        HTMLFragment fragment;

        // A null type throws NullPointerException from the switch itself, before the default case
        // is reached.
        switch (type) {

            case Chart:
                fragment = new HTMLChartFragment();
                break;
            case Report:
                if( format == CustomReportSegment.ReportFormat.XML ){
                    fragment = new JUnitReportFragment();
                } else {
                    fragment = new HTMLReportFragment();
                }
                break;
            // Only Chart and Report are handled, so any other enum constant fails here rather than
            // returning a null fragment.
            default:
                throw new IllegalArgumentException( "Unknown ReportType." );

        }

        return fragment;
    }
}
