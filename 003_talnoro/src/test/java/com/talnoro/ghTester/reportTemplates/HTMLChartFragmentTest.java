/*
 * Checks the HTML body that a chart segment gets when the config folder holds no segment template.
 * A chart manager is made over an empty stylesheet and given a main chart, and the segment names a
 * chart file and HTML format. The test then calls the private report step by reflection and reads
 * the body through getBody.
 */
package com.talnoro.ghTester.reportTemplates;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.ghTester.plotting.ChartManager;
import com.talnoro.ghTester.project.customreports.CustomReportSegment;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A chart segment built without a segment template in the config folder. */
class HTMLChartFragmentTest {

	@Test
	void theBuiltInTemplateShowsTheChartTitleAndImage(@TempDir File dir) throws Exception {
		// An empty stylesheet file is enough to build the chart manager.
		File css = new File(dir, "defaultStyle.css");
		Files.writeString(css.toPath(), "");
		ChartManager chartManager = new ChartManager(css.getPath());
		chartManager.addChart(ChartManager.getMainChartName(), null, 0);
		CustomReportSegment segment = new CustomReportSegment();
		segment.setChart("charts/cpu.chart");
		segment.setReportFormat(CustomReportSegment.ReportFormat.HTML);
		File chartFile = new File(dir, "GHReport1Chart.jpg");
		HTMLChartFragment fragment = new HTMLChartFragment();

		// The step of generateFragment that runs once the chart image is drawn.
		Method createReport = HTMLChartFragment.class.getDeclaredMethod("X_createReport", ChartManager.class, CustomReportSegment.class, String.class, File.class);
		createReport.setAccessible(true);
		// The image goes in both as a file URL and as a File; the assertions expect the body to
		// use its bare file name, not the full URL.
		createReport.invoke(fragment, chartManager, segment, chartFile.toURI().toURL().toExternalForm(), chartFile);

		String body = fragment.getBody(segment);
		// The heading ends with the last part of the chart path, cpu.chart.
		assertTrue(body.contains("cpu.chart</h1>"), body);
		assertTrue(body.contains("src=\"GHReport1Chart.jpg\""), body);
	}
}
