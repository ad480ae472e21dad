/*
 * Loads a whole workbook from a stream into memory, selects one sheet and exposes it as
 * random-access rows and columns of strings. The constructor reads and closes the stream, picks
 * the sheet, works out where data starts from the header and skip settings, and builds the column
 * names once; getSize and getValueAt then read the retained sheet on each call. Every cell read
 * goes through getCellType, which tries formula evaluation first. Values come back as strings:
 * dates in a fixed pattern, numbers as text, booleans upper-cased, and blanks, errors and unknown
 * types as empty strings.
 */
package com.talnoro.ghTester.testData.excel;

import com.talnoro.ghTester.testData.AbstractRandomAccessTestDataSet;
import com.talnoro.ghTester.testData.DataSetParseException;
import com.talnoro.ghTester.testData.TestDataProperties;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.UnsupportedFileFormatException;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.NumberToTextConverter;

public class ExcelTestDataSet extends AbstractRandomAccessTestDataSet {
	private static final String	DATE_FORMAT_PATTERN	= "yyyy/MM/dd HH:mm:ss";
	/**
	 * System property holding a time zone ID for date formatting; when it is blank or unset, the
	 * JVM default zone applies.
	 */
	private static final String	TIMEZONE_PROPERTY	= "greenhat.testdata.excel.timezone";

	private static final Logger log = Logger.getLogger(ExcelTestDataSet.class.getName());

    /**
     * Convenience formatter
     */
    private static final DataFormatter numberFormatter = new DataFormatter();

	/**
     * Formatter for dates
     */
    private final DateFormat dateFormat = createDateFormat();

    /**
     * The column names
     */
    private final List<String> columnNames = new ArrayList<>();

    /**
     * The index of the row the contains the column names
     */
    private final Integer columnNamesRowIndex;

    /**
     * The sheet providing the data
     */
    private final Sheet sheet;

    /**
     * The index of the first row containing data
     */
    private final int indexOfFirstRowContainingData;

    /**
     * A instance of {@link FormulaEvaluator} for evaluating formulas
     */
    private final FormulaEvaluator formulaEvaluator;

    /**
     * Throws DataSetParseException for an unsupported format, a workbook without sheets or an
     * unknown sheet name; a blank sheet name selects the first sheet.
     */
    public ExcelTestDataSet(InputStream is, ExcelTestDataSetParameter parameter, TestDataProperties properties) throws DataSetParseException, IOException {
        super(properties);

        Workbook workbook = createWorkbook(is);
        // The evaluator must exist before any cell is read, since getCellType uses it during
        // buildColumnNames.
        formulaEvaluator = workbook.getCreationHelper().createFormulaEvaluator();

        if (workbook.getNumberOfSheets() < 1) {
            final String msg = "The Excel workbook did not contain any data";
            log.severe(msg);
            throw new DataSetParseException(msg);
        }

        if (StringUtils.isBlank(parameter.getSheetName())) {
            sheet = workbook.getSheetAt(0);
        }
        else {
            // getSheetIndex returns -1 when no sheet has the given name.
            final int namedSheetIndex = workbook.getSheetIndex(parameter.getSheetName());
            if(namedSheetIndex == -1 ) {
            	final String msg = new StringBuilder("The Excel workbook did not contain the sheet named \"").append(parameter.getSheetName()).append("\"").toString();
                log.severe(msg);
                throw new DataSetParseException(msg);
            }
            sheet = workbook.getSheetAt(namedSheetIndex);
        }

        // Null means there is no header row. Otherwise data starts at skipRows plus header index
        // plus 1: a header at 1 with skipRows 2 gives first data row 4, so rows 2 and 3 are
        // skipped after the header. The header index itself is absolute and is not shifted by
        // skipRows.
        columnNamesRowIndex = parameter.getRowsBeforeColumnNames();

        // Compute start of data
        indexOfFirstRowContainingData = parameter.getSkipRows()
                + (columnNamesRowIndex == null ? 0 : columnNamesRowIndex + 1);

        // Must run last, because it needs the sheet, the header index and the evaluator.
        buildColumnNames();
    }

    /**
     * Nothing to release: createWorkbook has already closed the input stream.
     */
    @Override
	public void close() {
	}

    @Override
    public List<String> getColumns() {
    	log.info(new StringBuilder("Getting columns: ").append(columnNames.size()).toString());
    	return columnNames;
    }

    @Override
    public int getSize() {
		// getLastRowNum is zero-based, hence the + 1: a last row of 10 with data from row 4 gives
		// 7 rows.
		int size = sheet.getLastRowNum() + 1 - indexOfFirstRowContainingData;
    	log.info(new StringBuilder("Getting size: ").append(size).append("( Last row (").append(sheet.getLastRowNum()).append(") + 1 - FirstDataRow (").append(indexOfFirstRowContainingData).append(") )").toString());
        return size;
    }

    @Override
    public Object getValueAt(int row, int column) {
    	log.info(new StringBuilder("Getting value at: Row [").append(row).append("] Column [ ").append(column).append(" ]").toString());
    	// row is a zero-based data row, shifted by the first data row. A row that was never
    	// written comes back from getRow as null and is returned as null, unlike missing cells,
    	// which give an empty string.
    	Row excelRow = sheet.getRow(row + indexOfFirstRowContainingData);
    	if(excelRow == null) {
    		log.info("No row returned. Return null");
    		return null;
    	}
    	// getLastCellNum is one past the last cell, so column 3 in a row whose cells end at index
    	// 2 is out of range and gives an empty string.
    	if(column >= excelRow.getLastCellNum()) {
    		log.info("Column out of bounds. Return empty");
    		return "";
    	}
        Cell cell = excelRow.getCell(column);
        if(cell == null){
    		log.info("No cell returned. Return empty");
    		return "";
    	}
        // The type is read after formula evaluation, so a formula cell normally lands in the case
        // of its result's type.
        switch (getCellType(cell)) {
        case ERROR:
        	log.info("Handling error cell type");
            break;
        case STRING:
        	log.info("Handling string cell type");
            return cell.getStringCellValue();
        case FORMULA:
        	log.info("Handling formula cell type");
            return String.valueOf(cell.getCellFormula());
        case BOOLEAN:
        	log.info("Handling boolean cell type");
            // Booleans are upper-cased to TRUE or FALSE.
            return Boolean.toString(cell.getBooleanCellValue()).toUpperCase();
        case NUMERIC:
        	log.info("Handling numeric cell type");
            try {
                // Date-formatted numbers become text in the fixed pattern and time zone set up by
                // createDateFormat.
                if (DateUtil.isCellDateFormatted(cell)) {
                    return dateFormat.format(cell.getDateCellValue());
                } else {
					String val = null;

					try {
						/*
						 * Cells with data format 164 (the first custom format)
						 * are returned as the plain numeric text rather than
						 * the formatted value.
						 */
						val = numberFormatter.formatCellValue(cell);
						if (val != null && cell.getCellStyle() != null
								&& cell.getCellStyle().getDataFormat() == (short) 0x0a4) {
							val = NumberToTextConverter.toText(cell.getNumericCellValue());
						}
					} catch (NullPointerException npe) {
						// if formatting fails with a NPE, fall back to
						// NumberToTextConverter.toText on the value.
						val = NumberToTextConverter.toText(cell.getNumericCellValue());
					}
					return val;
                }
            }
            // On failure fall through and return empty
            catch (Exception ignored) {
            }
            // Error cells, and numeric cells whose conversion throws, end here and return an empty
            // string.
            break;
        default:
        	log.info("Handling Unknown cell type");
            break;
        }
        // No data returned
    	log.info("No cell returned. Return empty");
        return "";
    }

    /**
     * The stream is closed whether the workbook is built or not; an IOException from close is
     * rethrown and replaces any exception already propagating. An unsupported format becomes a
     * DataSetParseException.
     */
    private Workbook createWorkbook(InputStream is) throws IOException, DataSetParseException {
        try {
            try {
                return WorkbookFactory.create(is);
            } catch (UnsupportedFileFormatException e) {
                log.severe(new StringBuilder("Could not create a Workbook from the stream: ").append(e.getMessage()).toString());
                throw new DataSetParseException(e.getMessage());
            }
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            	log.severe(new StringBuilder("Could not close the Workbook stream: ").append(e.getMessage()).toString());
                throw e;
            }
        }
    }

    /**
     * Determines the column names. If a column names row is defined and present,
     * its cells are used, otherwise names are generated as Column0, Column1,
     * Column2...
     */
    private void buildColumnNames() {
    	// The width comes from the widest row, so a header shorter than later rows still gets one
    	// name per column.
    	int columnCount = calculateColumnCount(sheet);

    	// Generated names are used when no header index is set, the sheet has no rows, or the
    	// header row is absent.
    	if(columnNamesRowIndex == null || sheet.getLastRowNum() < 0 || sheet.getRow(columnNamesRowIndex) == null){
    		// No column names row is defined, the defined row was not found,
    		// or there is no data in the document, so generate column names
            for (int i = 0; i < columnCount; i++) {
                columnNames.add( new StringBuilder("Column").append(i).toString()); //$NON-NLS-1$
            }
            return;
    	}

    	Row columnRow = sheet.getRow(columnNamesRowIndex);
    	for (int i = 0; i < columnCount; i++) {
    		// A missing cell in the header gets "Column" plus its index, e.g. Column2 for index 2,
    		// so names stay positional.
    		Cell column = columnRow.getCell(i);
    		if(column == null){
    			columnNames.add(new StringBuilder("Column").append(i).toString());
    		}else{
	    		switch (getCellType(column)) {
	            case STRING:
	            	try{
	            		String string = column.getStringCellValue();
	            		if(string == null){
	            			columnNames.add(new StringBuilder("Column").append(i).toString());
	            		}else{
	            			columnNames.add(string);
	            		}
	            	}catch(Exception ex){
	            		columnNames.add(new StringBuilder("Column").append(i).toString());
	            	}
	
	                break;
	            case FORMULA:
	                try{
	                	columnNames.add(String.valueOf(column.getCellFormula()));
	                }catch(Exception ex){
	                	columnNames.add(new StringBuilder("Column").append(i).toString());
	                }
	                break;
	            case BOOLEAN:
	                // A boolean header becomes TRUE or FALSE.
	                columnNames.add(Boolean.toString(column.getBooleanCellValue()).toUpperCase());
	                break;
	            case NUMERIC:
	                try{
	                	if (DateUtil.isCellDateFormatted(column)) {
	                        columnNames.add(dateFormat.format(column.getDateCellValue()));
	                    } else {
	                        // Numeric headers use String.valueOf on the double, so a header cell
	                        // holding 2 becomes "2.0", unlike data cells, which go through the
	                        // formatter.
	                        columnNames.add(String.valueOf(column.getNumericCellValue()));
	                    }
	                // On failure fall back to a generated name
	                }catch(Exception ignored){
	                	columnNames.add(new StringBuilder("Column").append(i).toString());
	                }
	                break;
	            default:
	            	columnNames.add(new StringBuilder("Column").append(i).toString());
	                break;
	        	}
    		}
    	}
    }

    private CellType getCellType(Cell cell) {
        // The raw type is the answer when there is no evaluator.
        CellType cellType = cell.getCellType();
        log.info(new StringBuilder("Cell type: ").append(cellType).toString());
        if (formulaEvaluator == null) {
            return cellType;
        }

        try {
            // evaluateInCell replaces a formula with its computed value in the in-memory cell, and
            // the result's type is returned; a non-formula cell keeps its own type.
            return cellType = formulaEvaluator.evaluateInCell(cell).getCellType();
        } catch(Exception e) {
			log.warning(new StringBuilder("Exception occured during evaluation. Using cached formula result: ").append(e.getMessage()).toString());
            // If evaluation throws, the type of the result cached in the file is used instead.
            cellType = cell.getCachedFormulaResultType();
        } finally {
			log.info(new StringBuilder("Evaluated cell type: ").append(cellType).toString());
        }
        return cellType;
    }

    /**
     * Calculate the column count. It is possible to have rows with different numbers of columns.
     * This returns the maximum column count.
     */
    private static int calculateColumnCount(Sheet sheet) {
        int columnCount = 0;

        for (Row row : sheet) {
            // getLastCellNum is -1 for a row with no cells, so starting at 0 keeps the count
            // non-negative; rows with lastCellNum 2 and 4 give 4.
            columnCount = Math.max(columnCount, row.getLastCellNum());
        }

        return columnCount;
    }

    /**
     * Creates the date format, using the time zone from the system property if one is set.
     */
    private static DateFormat createDateFormat(){
    	// Each data set gets its own SimpleDateFormat, which keeps mutable state between format
    	// calls.
    	DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_PATTERN);
    	String timeZoneId = System.getProperty(TIMEZONE_PROPERTY);
    	if(StringUtils.isNotBlank(timeZoneId)){
    		// An unknown ID makes TimeZone.getTimeZone fall back to GMT rather than fail.
    		dateFormat.setTimeZone(TimeZone.getTimeZone(timeZoneId));
    	}
    	return dateFormat;
    }
}
