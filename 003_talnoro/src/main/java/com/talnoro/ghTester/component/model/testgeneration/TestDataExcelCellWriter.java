/*
 * Writes a list of string maps to a single-sheet Excel workbook file. Keys of the first map become
 * the header row at row 0, and each map's values fill one following row in entry iteration order.
 * All cells share one Arial 10-point style created once per workbook.
 */
package com.talnoro.ghTester.component.model.testgeneration;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

class TestDataExcelCellWriter {
    static final Logger log = Logger.getLogger(TestDataExcelCellWriter.class.getName());

    public static void writeExcelData(final List<Map<String, String>> dataDrivenTestDataMapList,
            final File testDataFile) {

        // HSSFWorkbook writes the binary .xls format whatever the target file's extension.
        final Workbook wb = new HSSFWorkbook();
        final CellStyle style = createCellStyle(wb);
        final Sheet sheet = wb.createSheet();
        Map<String, String> map;
        String key;
        String value;
        Row headerRow = sheet.createRow(0);
        Row row;
        boolean addHeader = true;
        int nextColumn = 0;
        int rowNumber = 1;
        // An empty list still writes a file holding only an empty header row.
        for (final Iterator<Map<String, String>> iterator = dataDrivenTestDataMapList.iterator(); iterator.hasNext();) {
            map = iterator.next();
            row = sheet.createRow(rowNumber);
            for (final Iterator<Map.Entry<String, String>> itr = map.entrySet().iterator(); itr.hasNext();) {
                Map.Entry<String, String> entry = itr.next();
                key = entry.getKey();
                value = entry.getValue();
                // Only the first map sets headers, so columns line up only if later maps iterate
                // their keys in the same order; extra entries in later maps get cells with no
                // header.
                if (addHeader) {
                    addValueToCell(key, style, headerRow, nextColumn);
                }
                addValueToCell(value, style, row, nextColumn);
                nextColumn++;
            }
            rowNumber++;
            // Reset per map so each row starts at column 0; e.g. a second map of two entries fills
            // cells 0 and 1 of row 2.
            nextColumn = 0;
            addHeader = false;

        }
        // Write failures are logged at SEVERE and not rethrown, so the caller gets no signal that
        // the file was not written.
        try {
            final FileOutputStream out = new FileOutputStream(testDataFile);
            wb.write(out);
            out.close();
            log.log(Level.FINE, "Excel written successfully..");
        } catch (Exception e) {
            log.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    private static void addValueToCell(final String value, final CellStyle style, final Row row,
            final int nextColumn) {
        final Cell defaultCell = row.createCell(nextColumn);
        defaultCell.setCellValue(value);
        defaultCell.setCellStyle(style);
    }

    private static CellStyle createCellStyle(final Workbook wb) {
        final Font createFont = wb.createFont();
        createFont.setFontName("Arial");
        createFont.setFontHeightInPoints((short) 10);
        final CellStyle style = wb.createCellStyle();
        style.setFont(createFont);
        return style;
    }
}
