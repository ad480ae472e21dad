/*
 * Reads one named sheet of an Excel workbook through Apache POI and turns its rows into phase rows
 * for a PhaseTableModel. The constructor loads the whole workbook, checks that the sheet exists
 * and closes the file, so later calls work on the in-memory copy. Callers set the header layout
 * with the setters and may call getSheetNames and getColumnNames to offer a column choice. They
 * then call populateModel with a map from each DistributionConfiguration to a zero-based column
 * index. Both getColumnNames and populateModel evaluate formulas in place, replacing formula cells
 * with their results in the in-memory workbook.
 */
package com.talnoro.ghTester.gui.perfprofile;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.resources.perfprofile.DistributionConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class SpreadsheetImporter {

    /**
     * Holds the whole workbook in memory after the constructor; every later method reads from it
     * and never from the file.
     */
    private Workbook workbook;
    /**
     * Created from the workbook; evaluateInCell with it overwrites a formula cell with its
     * computed value, so reads after that see a plain value.
     */
    private FormulaEvaluator formulaEvaluator;
    /**
     * Used only to render date-formatted header cells, as year/month/day and 24-hour time in the
     * GMT zone.
     */
    private DateFormat dateFormatter;

    /**
     * With a header row, rowsBeforeColNames rows come before it and rowsAfterColNames after it;
     * without one, rowsToSkip counts the leading rows to ignore.
     */
    private int rowsBeforeColNames = 0;
    private int rowsAfterColNames = 0;
    private int rowsToSkip = 0;
    private boolean colNameRowExists = true;
    /**
     * Set only after the constructor has confirmed that the sheet exists.
     */
    private String selectedSheetName;
    /**
     * Cache for getColumnCount, keyed by sheet; it is filled on first use and never cleared.
     */
    private final Map<Sheet, Integer> sheetToNumColumns = new HashMap<Sheet, Integer>();
    
    public SpreadsheetImporter(String filename, String selectedSheetName) throws ImportException, IOException {
    	
        // Opened before the try, so a missing file surfaces as FileNotFoundException, an
        // IOException, rather than as an ImportException.
        InputStream inputStream = new FileInputStream(new File(filename));
        try {
            try {
                      
                    // WorkbookFactory reads the whole stream and detects the spreadsheet format
                    // itself.
                    workbook = WorkbookFactory.create(inputStream);
                    formulaEvaluator = workbook.getCreationHelper().createFormulaEvaluator();
                    dateFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                    
                    // Checking here makes a wrong sheet name fail at construction, with the
                    // sheet-not-found message.
                    if (workbook.getSheet(selectedSheetName) == null) {
                        throw new ImportException(MessageFormat.format(GHMessages.SpreadsheetImporter_sheetNotFound, selectedSheetName));
                    }
                    this.selectedSheetName = selectedSheetName;
                } catch (ImportException e) {
                    throw e;
                } catch (Exception e) {
                    throw new ImportException(GHMessages.SpreadsheetImporter_invalidFile);
                }
            } finally {
                // Closing in finally releases the file whether or not parsing succeeded; a failure
                // to close is rethrown as an IOException.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    	throw e;
                    }
                }
            }
    }
    
    public void setRowsBeforeColNames(int n) {
        rowsBeforeColNames = n;
    }

    public void setRowsAfterColNames(int n) {
        rowsAfterColNames = n;
    }

    public void setColNameRowExists(boolean colNameRowExists) {
        this.colNameRowExists = colNameRowExists;
    }

    public void setRowsToSkipFromStart(int rowsToSkip) {
        this.rowsToSkip = rowsToSkip;

    }

    /**
     * Builds one map per data row, keyed by each mapped configuration, and passes the whole list
     * to model.addPhases together with append, only after every row has been read.
     */
    public void populateModel(PhaseTableModel model, Map<DistributionConfiguration, Integer> columnMappings, boolean append) throws ImportException {

        List<Map<DistributionConfiguration, Object>> newRows = new ArrayList<Map<DistributionConfiguration, Object>>();

        // The sheet is looked up by name again rather than kept, so the constructor's existence
        // check is repeated here.
        Sheet sheet = workbook.getSheet(selectedSheetName);
        if(sheet == null) {
            throw new ImportException(MessageFormat.format(GHMessages.SpreadsheetImporter_sheetNotFound, selectedSheetName));
        }

        // Example: 2 rows before the header and 1 after give startRow 2 + 1 + 1 = 4, so data
        // starts at zero-based row 4. Without a header, rowsToSkip is used as is and the other two
        // counts are ignored.
        int startRow = colNameRowExists ? rowsBeforeColNames + 1 + rowsAfterColNames : rowsToSkip;
        
        // rowIterator returns only rows that exist in the sheet, so empty rows inside the data
        // produce no phase.
        Iterator<Row> rowIterator = sheet.rowIterator();
        while (rowIterator.hasNext()) {
            Row row = rowIterator.next();

            // Compares the row's own index, not a count of rows seen, so gaps before startRow do
            // not shift where the data begins.
            if (row.getRowNum() < startRow) {
                continue;
            }

            Map<DistributionConfiguration, Object> configRow = new HashMap<DistributionConfiguration, Object>();


            for (Map.Entry<DistributionConfiguration, Integer> entry : columnMappings.entrySet()) {
                DistributionConfiguration dc = entry.getKey();
                Integer col = entry.getValue();
                    Cell cell = row.getCell(col);
                    CellType cellType;
                    // A missing cell maps to null whatever the configuration's type.
                    if (cell == null) {
                        configRow.put(dc, null);
                        continue;
                    } else {
                        cellType = cell.getCellType();
                        try {
                            // The cell is overwritten with its formula result, so the value reads
                            // below see the computed value; if evaluation fails, the cached
                            // formula result type is used instead.
                            Cell evaluateInCell = formulaEvaluator.evaluateInCell(cell);
                            cellType = evaluateInCell.getCellType();
                        } catch (Exception e) {
                            // couldn't evaluate formula in cell
                            cellType = cell.getCachedFormulaResultType();
                        }
                    }

                    // Long columns default to 1, which stays for blank, boolean or error cells and
                    // for text that Long.valueOf cannot parse, such as "12.5" or "abc".
                    if (dc.getType().equals(Long.class)) {
                        long l = 1;
                        if (cellType == CellType.NUMERIC) {
                            // The cast truncates toward zero, so 7.9 becomes 7 and -7.9 becomes
                            // -7.
                            l = (long) cell.getNumericCellValue();
                        } else if (cellType == CellType.STRING) {
                            String s = cell.getStringCellValue();
                                try {
                                    l = Long.valueOf(s);
                                } catch (NumberFormatException nfe) {
                                    // value can't be parsed as a number, keep the default
                                }
                        }
                        configRow.put(dc, l);
                    } else if (dc.getType().equals(String.class)) {
                        String s  = null;
                        if (cellType == CellType.STRING) {
                            s = cell.getStringCellValue();
                        } else if (cellType == CellType.NUMERIC) {
                            s = "" + cell.getNumericCellValue();
                        }
                        configRow.put(dc, s);
                    }
                } 
            // A configuration whose type is neither Long nor String gets no key at all, unlike a
            // missing cell, which gets an explicit null.
            newRows.add(configRow);
        }
        model.addPhases(newRows, append);
    }

    /**
     * Lists every sheet name in workbook order, regardless of the selected sheet or the header
     * settings.
     */
    public List<String> getSheetNames() {

        int sheets = workbook.getNumberOfSheets();
        
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < sheets; i++) {
            names.add(workbook.getSheetName(i));
        }
        return names;
    }


    /**
     * Returns one name per column up to getColumnCount, taken from the header row at index
     * rowsBeforeColNames; if there is no header row, the names run "Column0", "Column1" and so on.
     */
    public List<String> getColumnNames() {
        Sheet sheet = workbook.getSheet(selectedSheetName);
        List<String> names = new ArrayList<String>();

        int columnCount = getColumnCount(sheet);
        if (columnCount == 0) {
            return names;
        }
        
        // The header branch is skipped when the sheet has no rows or the row at rowsBeforeColNames
        // is absent.
        if (colNameRowExists && sheet.getLastRowNum() >= 0 && sheet.getRow(rowsBeforeColNames) != null) {
            Row row = sheet.getRow(rowsBeforeColNames);
            for (int i = 0; i < columnCount; i++) {
                Cell cell = row.getCell(i);
                if (cell == null) {
                    // The fallback name uses the zero-based index, so the fourth column becomes
                    // "Column3"; every unreadable cell below falls back the same way.
                    names.add("Column" + i);
                } else {
                	CellType cellType = cell.getCellType(); 
                	if (formulaEvaluator != null) {
                		
                		try {
                			// As in populateModel, a formula header cell is overwritten with its
                			// result in the workbook.
                			Cell evaluated = formulaEvaluator.evaluateInCell(cell);
                			cellType = evaluated.getCellType();
                		} catch (Exception e) {
                			// couldn't evaluate formula in cell
                			cellType = cell.getCachedFormulaResultType();
                		}
                	}

                    switch (cellType) {
                        case NUMERIC:
                            //convert to string
                            try {
                            	// Dates are stored as numbers, and only the cell format tells them
                            	// apart; date-formatted cells go through dateFormatter and the
                            	// rest print as doubles, so 10 gives "10.0".
                            	boolean cellDateFormatted = DateUtil.isCellDateFormatted(cell);
                            	if(cellDateFormatted) {
                            		names.add(String.valueOf(dateFormatter.format(cell.getDateCellValue())));
                            	}
                            	else {
                            		names.add(String.valueOf(cell.getNumericCellValue()));
                            	}
							} catch (Exception e1) {
								names.add("Column" + i);
							}
                            
                            break;
                        case FORMULA:
                            // cell still holds a formula, use its text

                            try {
                                // Uses the formula text itself as the column name.
                                names.add(String.valueOf(cell.getCellFormula()));
                            } catch (Exception e) {
                                names.add("Column" + i);
                            }
                            
                            break;
                        case STRING:
                            // value is a string
                            try {
                                String contents = cell.getStringCellValue();
                                // An empty string is kept as an empty name; only null falls back
                                // to the generic name.
                                if (contents == null) {
                                    names.add("Column" + i);
                                } else {
                                    names.add(contents);
                                }
                            } catch (Exception e) {
                                names.add("Column" + i);
                            }
                            
                            break;
                        case BOOLEAN:
                            // value is a boolean
                            try {
                                // Booleans are written in upper case, "TRUE" or "FALSE".
                                names.add(String.valueOf((new Boolean(cell.getBooleanCellValue())).booleanValue() ? "TRUE":"FALSE"));
                            } catch (Exception e) {
                                names.add("Column" + i);
                            }
                            
                            break;
                        default:
                            // blank, error or unknown cell type
                            names.add("Column" + i);
                    }
                }
            }
        } else {
            // no header row, use generic column names
            for(int i = 0; i < columnCount; i++) {
                names.add("Column" + i);
            }
        }
        return names;
    }

    /**
     * getLastCellNum is one more than the row's last cell index, or -1 for a row with no cells, so
     * the maximum over all rows is the width of the widest row; rows ending at columns C and E
     * give 5.
     */
    private int getColumnCount(Sheet sheet) {
    	Integer ret = sheetToNumColumns.get(sheet);
    	
    	if(ret == null) {
    		int maxColumns = 0;
            Iterator<Row> it = sheet.rowIterator();
            while (it.hasNext()) {
                Row row = it.next();
                short lastCellNum = row.getLastCellNum();
                if(lastCellNum > maxColumns) {
                    maxColumns = row.getLastCellNum();
                }
            }
            sheetToNumColumns.put(sheet, maxColumns);
            
            ret = maxColumns;
    	}
    	return ret;
    }
}
