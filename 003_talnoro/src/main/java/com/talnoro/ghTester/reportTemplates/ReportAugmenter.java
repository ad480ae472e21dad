/*
 * Supplies child segments for a parent segment, plus the index location and display name for them.
 */
package com.talnoro.ghTester.reportTemplates;

import com.talnoro.ghTester.project.customreports.CustomReportSegment;

import java.util.List;

public interface ReportAugmenter {
    List<CustomReportSegment> augmentReport(CustomReportSegment parent);

    int getIndexLocation();
    
    String getIndexDisplayName();
}
