/*
 * Writes the same two tags, one with a default and one without, to a CSV file and to an Excel
 * file, then reads each file back.
 */
package com.talnoro.ghTester.design.ui.componentview.actions.testdata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talnoro.tags.DefaultTag;
import com.talnoro.tags.Tag;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The data file the edit test data wizard writes: a column for each selected tag, headed by its
 * name, with the tag's default value below, and the null text where a tag has none.
 */
class EditTestDataWizardUtilsTest {

	@TempDir
	Path dir;

	private static List<Tag> tags() {
		final Tag name = new DefaultTag("name", null);
		name.setDefaultValue("Bob");
		// age gets no default, the case that the null text or an empty cell stands in for.
		final Tag age = new DefaultTag("age", null);
		return Arrays.asList(name, age);
	}

	@Test
	void csvHasTheTagNamesAndTheirDefaultsWithTheNullTextForAMissingOne() throws Exception {
		// The sub folder does not exist yet, so the writer must create the parent folders.
		final File file = dir.resolve("sub/data.csv").toFile();
		// true goes with the .csv file and false with the .xls one below; null_ is the text
		// written for a tag that has no default.
		EditTestDataWizardUtils.writeDataFile(file, tags(), "null_", true);
		// Every CSV cell is quoted, header names included.
		assertEquals(Arrays.asList("\"name\",\"age\"", "\"Bob\",\"null_\""), Files.readAllLines(file.toPath()));
	}

	@Test
	void excelSheetLeavesAMissingDefaultEmptyWithoutNullText() throws Exception {
		final File file = dir.resolve("data.xls").toFile();
		// No null text is given, and the expected empty cell shows that nothing is written in its
		// place.
		EditTestDataWizardUtils.writeDataFile(file, tags(), null, false);
		// WorkbookFactory picks the format from the file's contents; try-with-resources closes the
		// workbook and its file.
		try (Workbook wb = WorkbookFactory.create(file)) {
			final Sheet sheet = wb.getSheetAt(0);
			assertEquals("name", sheet.getRow(0).getCell(0).getStringCellValue());
			assertEquals("age", sheet.getRow(0).getCell(1).getStringCellValue());
			assertEquals("Bob", sheet.getRow(1).getCell(0).getStringCellValue());
			assertEquals("", sheet.getRow(1).getCell(1).getStringCellValue());
		}
	}
}
