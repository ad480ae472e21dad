/*
 * Expands a segment into one chart segment per default chart template file, in the order the
 * charting resource manager lists them. Each child keeps the parent's attach method and report
 * format and points at the template's absolute path. Its additional text, filename and report are
 * cleared. The chart table's index entry sits at location 0 under a localized name.
 */
package com.talnoro.ghTester.reportTemplates;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.plotting.util.resources.ChartingResourceManager;
import com.talnoro.ghTester.project.customreports.CustomReportSegment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PerformanceReportAugmenter implements ReportAugmenter {

    public PerformanceReportAugmenter() {
    }

    @Override
    public List<CustomReportSegment> augmentReport(CustomReportSegment parent) {
        List<CustomReportSegment> augmentations = new ArrayList<CustomReportSegment>();
        for (File template : ChartingResourceManager.getDefaultChartTemplateFiles()) {
            augmentations.add(createSegment(parent, template.getAbsolutePath()));
        }
        return augmentations;
    }

    private CustomReportSegment createSegment(CustomReportSegment parent, String chartTemplate) {
        CustomReportSegment child = new CustomReportSegment();
        child.setAdditionalText(null);
        child.setAttachMethod(parent.getAttachMethod());
        child.setChart(chartTemplate);
        child.setFilename(null);
        child.setReport(null);
        child.setReportFormat(parent.getReportFormat());
        child.setReportType(CustomReportSegment.ReportType.Chart);
        return child;
    }

    @Override
    public int getIndexLocation() {
        return 0;
    }

    @Override
    public String getIndexDisplayName() {
        return GHMessages.PerformanceReportAugmenter_chartTable;
    }
}
