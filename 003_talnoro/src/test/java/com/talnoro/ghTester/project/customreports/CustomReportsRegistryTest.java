package com.talnoro.ghTester.project.customreports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CustomReportsRegistryTest {

	@Test
	void twoReportsOfTheSameNameAreBothKeptAndReadBack(@TempDir File dir) throws Exception {
		CustomReportsRegistry registry = CustomReportsRegistry.getInstance();
		registry.setBaseCustomReportDirectory(dir);
		Set<CustomReportSettings> reports = registry.getAllReports();
		int before = reports.size();
		for (int i = 0; i < 2; i++) {
			CustomReportSettings report = new CustomReportSettings();
			report.setName("Sales");
			registry.addReport(report);
			assertTrue(reports.contains(report));
		}
		assertEquals(before + 2, reports.size());
		assertEquals(2, new CustomReportStore(dir).readAll().size());
	}
}
