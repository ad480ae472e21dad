/*
 * Loads the project's software list from Software.xls in the project root, reading sheet Sheet1 as
 * an Excel test data set.
 */
package com.talnoro.ghTester.cloud;

import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.testData.DataSetParseException;
import com.talnoro.ghTester.testData.RandomAccessTestDataSet;
import com.talnoro.ghTester.testData.TestDataProperties;
import com.talnoro.ghTester.testData.excel.ExcelTestDataSet;
import com.talnoro.ghTester.testData.excel.ExcelTestDataSetParameter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class SoftwareProvisioning {

	private static final String SOFTWARE_PROVISIONING_FILENAME = "Software.xls";
	private static final String SHEETNAME = "Sheet1";

	public static RandomAccessTestDataSet getSoftwareTestDataSet(Project project) throws DataSetParseException, IOException {
		File softwareFile = new File(project.getProjectRootPath(), SOFTWARE_PROVISIONING_FILENAME);
		// A missing file gives null rather than an error, and the software view then shows an
		// empty table.
		if (!softwareFile.exists()) {
			return null;
		}
		return  new ExcelTestDataSet(new FileInputStream(softwareFile), new ExcelTestDataSetParameter(0, 0,
						SHEETNAME), new TestDataProperties());
	}
}
