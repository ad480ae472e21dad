/*
 * Reads one worksheet of an Excel workbook into a random-access table of text values. The
 * constructor parses the stream and picks the sheet by name, or takes the first sheet. It then
 * derives the header row and the first data row from the parameter object and builds the column
 * names once. getValueAt maps a zero-based data row onto a sheet row by adding that first-data-row
 * offset, and turns each cell into a string. It resolves the cell type through getCellType, which
 * evaluates formulas with the evaluator created from the workbook. Dates are rendered with the
 * per-instance format and numbers with the shared formatter.
 */
package com.talnoro.ghTester.datasource.excel;

import com.talnoro.ghTester.datasource.AbstractRandomAccessDataSource;
import com.talnoro.ghTester.datasource.DataSourceException;
import com.talnoro.ghTester.datasource.DataSourceProperties;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.NumberToTextConverter;

/**
 * A DataSource backed by data from an excel file.
 */
public class ExcelDataSource extends AbstractRandomAccessDataSource {
	/**
	 * Pattern used both for date-formatted data cells and for date-formatted header cells, so the
	 * two read alike.
	 */
	private static final String DATE_FORMAT_PATTERN = "yyyy/MM/dd HH:mm:ss";
	private static final String TIMEZONE_PROPERTY = "greenhat.testdata.excel.timezone";

	private static final Logger log = Logger.getLogger(ExcelDataSource.class.getName());
	private static final DataFormatter numberFormatter = new DataFormatter();
	private final DateFormat dateFormat = createDateFormat();
	/**
	 * Filled once by buildColumnNames during construction; getColumns hands out this same list,
	 * not a copy.
	 */
	private final List<String> columnNames = new ArrayList<String>();
	/**
	 * Sheet row index of the header row, or null when the sheet has no header row; it is taken
	 * straight from the parameter object and is not shifted by the skipped rows.
	 */
	private final Integer columnNamesRowIndex;
	/**
	 * Sheet row index of data row 0. Example: with 1 row before the column names and 2 rows to
	 * skip, the header is sheet row 1 and data starts at 2 + (1 + 1) = 4.
	 */
	private final int indexOfFirstRowContainingData;
	private final Sheet sheet;
	private final FormulaEvaluator formulaEvaluator;

	public ExcelDataSource(final InputStream is, final ExcelTestDataSetParameter dsp, final DataSourceProperties properties) throws DataSourceException, IOException {
		super(properties);

		final Workbook workbook = createWorkbook(is);
		// The evaluator is created before the sheet checks so that every later getCellType call
		// can evaluate formulas against this workbook.
		this.formulaEvaluator = workbook.getCreationHelper().createFormulaEvaluator();
		if (workbook.getNumberOfSheets() < 1) {
			final String msg = "The Excel workbook did not contain any data";
			log.severe(msg);
			throw new DataSourceException(msg);
		}

		if (StringUtils.isBlank(dsp.getSheetName())) {
			// A blank or null sheet name falls back to the first sheet, which the count check
			// above guarantees exists.
			sheet = workbook.getSheetAt(0);
		} else {
			final int namedSheetIndex = workbook.getSheetIndex(dsp.getSheetName());
			// getSheetIndex reports an unknown name as -1, and that case becomes a
			// DataSourceException instead of a lookup with an invalid index.
			if (namedSheetIndex == -1) {
				final String msg = new StringBuilder("The Excel workbook did not contain the sheet named \"").append(dsp.getSheetName()).append("\"").toString();
				log.severe(msg);
				throw new DataSourceException(msg);
			}
			sheet = workbook.getSheetAt(namedSheetIndex);
		}
		columnNamesRowIndex = dsp.getRowsBeforeColumnNames();
		indexOfFirstRowContainingData = dsp.getSkipRows() + (columnNamesRowIndex == null ? 0 : columnNamesRowIndex + 1);

		// Must run last, because it reads sheet and columnNamesRowIndex, which are assigned just
		// above.
		buildColumnNames();
	}

	@Override
	public void close() {
		// No op.
	}

	@Override
	public List<String> getColumns() {
		log.finest(new StringBuilder("Getting columns: ").append(this.columnNames.size()).toString());
		return this.columnNames;
	}

	@Override
	public int getSize() {
		// Counts sheet rows from the first data row to the last row, both inclusive. Example: last
		// row 10 and first data row 4 give 10 + 1 - 4 = 7 data rows. Physical rows missing inside
		// that range still count.
		final int size = this.sheet.getLastRowNum() + 1 - this.indexOfFirstRowContainingData;
		log.finest(new StringBuilder("Getting size: ").append(size).append("( Last row (").append(this.sheet.getLastRowNum()).append(
			") + 1 - FirstDataRow (").append(this.indexOfFirstRowContainingData).append(") )").toString());
		return size;
	}

	@Override
	public Object getValueAt(final int row, final int column) {
		log.finest(new StringBuilder("Getting value at: Row [").append(row).append("] Column [ ").append(column).append(" ]").toString());
		// row is zero-based within the data, so it is shifted by the header and skip offset. A row
		// absent from the sheet yields null, while a missing cell yields an empty string.
		final Row excelRow = this.sheet.getRow(row + this.indexOfFirstRowContainingData);
		if (excelRow == null) {
			log.finest("No row returned. Return null");
			return null;
		} else if (column >= excelRow.getLastCellNum()) {
			log.finest("Column out of bounds. Return empty");
			return "";
		}

		final Cell cell = excelRow.getCell(column);
		if (cell == null) {
			log.finest("No cell returned. Return empty");
			return "";
		}

		// The type comes from getCellType, so a formula cell is handled as the type of its
		// evaluated result.
		switch (getCellType(cell)) {
		case NUMERIC:
			log.finest("Handling numeric cell type");
			try {
				// Any exception in this block breaks out of the switch and ends at the
				// empty-string return below.
				if (DateUtil.isCellDateFormatted(cell)) {
					return this.dateFormat.format(cell.getDateCellValue());
				} else {
					String formatCellValue;
					try {
						// DataFormatter applies the cell's display format, so the text matches
						// what the sheet shows rather than the raw double.
						formatCellValue = numberFormatter.formatCellValue(cell);
						// Formatting may fail with a NullPointerException; in that case the value is converted directly.
						if (formatCellValue != null && cell.getCellStyle() != null) {
							if (cell.getCellStyle().getDataFormat() == 164) { // Use the unformatted numeric text
								formatCellValue = NumberToTextConverter.toText(cell.getNumericCellValue());
							} else if (cell.getCellStyle().getDataFormat() == 44) { // Strip padding spaces from results
								formatCellValue = formatCellValue.replace("   ", "");
							}
						}
					} catch (NullPointerException e) {
						formatCellValue = NumberToTextConverter.toText(cell.getNumericCellValue());
					}
					return formatCellValue;
				}
			} catch (final Exception e) {
				break;
			}
		case STRING: {
			log.finest("Handling string cell type");
			return cell.getStringCellValue();
		}
		case FORMULA: {
			log.finest("Handling formula cell type");
			return String.valueOf(cell.getCellFormula());
		}
		case BOOLEAN: {
			log.finest("Handling boolean cell type");
			// Booleans come out as "TRUE" or "FALSE".
			return Boolean.toString(cell.getBooleanCellValue()).toUpperCase();
		}
		case ERROR:
			log.finest("Handling error cell type");
			// Error cells, like unknown types, end at the empty-string result.
			break;
		default:
			log.finest("Handling Unknown cell type");
		}

		log.finest("No cell returned. Return empty");
		return "";
	}

	/**
	 * Parses the workbook through WorkbookFactory and closes the stream in every case, so the
	 * caller must not reuse it. A parse failure is wrapped in a DataSourceException that carries
	 * only its message. An IOException from close is rethrown and, by Java's finally rules,
	 * replaces any exception already in flight.
	 */
	private Workbook createWorkbook(final InputStream is) throws IOException, DataSourceException {
		Workbook createWorkbook;
		try {
			createWorkbook = WorkbookFactory.create(is);
		} catch (final Exception e) {
			log.severe(new StringBuilder("Could not create a Workbook from the stream: ").append(e.getMessage()).toString());
			throw new DataSourceException(e.getMessage());
		} finally {
			try {
				is.close();
			} catch (final IOException e) {
				log.severe(new StringBuilder("Could not close the Workbook stream: ").append(e.getMessage()).toString());
				throw e;
			}
		}

		return createWorkbook;
	}

	private void buildColumnNames() {

		// The count covers every row of the sheet, not just the header row, so a data row wider
		// than the header still gets a generated name for each extra column.
		final int columnCount = calculateColumnCount(this.sheet);
		// With no header row configured, an empty sheet or a missing header row, every column gets
		// a generated name: Column0, Column1 and so on.
		if (this.columnNamesRowIndex == null || this.sheet.getLastRowNum() < 0 || this.sheet.getRow(this.columnNamesRowIndex) == null){
			for (int i = 0; i < columnCount; i++) {
				this.columnNames.add(new StringBuilder("Column").append(i).toString());
			}
			return;
		}

		final Row row = this.sheet.getRow(this.columnNamesRowIndex);
		for (int cellIndex = 0; cellIndex < columnCount; cellIndex++) {
			Cell cell = null;
			cell = row.getCell(cellIndex);
			if (cell == null){
				this.columnNames.add(new StringBuilder("Column").append(cellIndex).toString());
			} else {
				switch (getCellType(cell)) {
				case NUMERIC:
					try {
						if (DateUtil.isCellDateFormatted(cell)) {
							this.columnNames.add(this.dateFormat.format(cell.getDateCellValue()));
						} else {
							// String.valueOf on a double keeps the fraction, so a header cell
							// holding 3 becomes "3.0".
							this.columnNames.add(String.valueOf(cell.getNumericCellValue()));
						}
						break;
					} catch (final Exception e) {
						// A failure in the numeric branch falls back to the generated ColumnN
						// name, as every other unreadable header cell does.
						this.columnNames.add(new StringBuilder("Column").append(cellIndex).toString());
					}
					break;
				case STRING:
					try {
						final String contents = cell.getStringCellValue();
						if (contents == null) {
							this.columnNames.add(new StringBuilder("Column").append(cellIndex).toString());
						} else {
							this.columnNames.add(contents);
						}
						break;
					} catch (final Exception e) {
						this.columnNames.add(new StringBuilder("Column").append(cellIndex).toString());
					}
					break;
				case BLANK:
				case ERROR:
					this.columnNames.add(new StringBuilder("Column").append(cellIndex).toString());
					break;
				case FORMULA:
					try {
						// The formula text, not its result, is used here, matching the FORMULA
						// case in getValueAt.
						this.columnNames.add(String.valueOf(cell.getCellFormula()));
					} catch (final Exception e) {
						this.columnNames.add(new StringBuilder("Column").append(cellIndex).toString());
					}
					break;
				case BOOLEAN:
					this.columnNames.add(Boolean.toString(cell.getBooleanCellValue()).toUpperCase());
					break;
				default:
					this.columnNames.add(new StringBuilder("Column").append(cellIndex).toString());
				}
			}
		}
	}

	/**
	 * Resolve the type of a cell. Formula cells are evaluated in order to determine the actual type.
	 * @param cell the cell
	 * @return The type of the value in the cell.
	 */
	private CellType getCellType(final Cell cell) {
		CellType cellType = cell.getCellType();
		log.finest(new StringBuilder("Cell type: ").append(cellType).toString());

		if (this.formulaEvaluator == null) {
			return cellType;
		}

		// Try to evaluate the cell.
		try {
			// evaluateInCell computes the formula and stores the result in place of the formula,
			// so the returned type is that of the value; a cell without a formula comes back
			// unchanged.
			cellType = this.formulaEvaluator.evaluateInCell(cell).getCellType();
		} catch (final Exception e) {// In case of an exception take the cell's cached type.
			log.fine(new StringBuilder("Exception occured during evaluation. Using cached formula result: ").append(e.getMessage()).toString());
			cellType = cell.getCachedFormulaResultType(); // don't use cell.getCellType() here as it will return CellType.FORMULA
		}
		log.finest(new StringBuilder("Evaluated cell type: ").append(cellType).toString());
		return cellType;
	}

	/**
	 * The widest physical row sets the count. A row with no cells reports -1 from getLastCellNum,
	 * which the max with the starting 0 absorbs, so a sheet with no rows gives 0.
	 */
	private static int calculateColumnCount(final Sheet sheet) {
		int count = 0;
		for (final Row row : sheet) {
			count = Math.max(count, row.getLastCellNum());
		}
		return count;
	}

	/**
	 * Create a DateFormat for formatting date cell values. The time zone is taken from the system property
	 * {@value #TIMEZONE_PROPERTY} when it is set.
	 *
	 * @return a new DateFormat instance - use of this instance from multiple concurrent threads needs synchronisation
	 */
	private static DateFormat createDateFormat() {
		final DateFormat result = new SimpleDateFormat(DATE_FORMAT_PATTERN);
		final String timezoneId = System.getProperty(TIMEZONE_PROPERTY);
		// An unset or blank property leaves the JVM's default time zone in place.
		if (StringUtils.isNotBlank(timezoneId)) {
			result.setTimeZone(TimeZone.getTimeZone(timezoneId)); // defaults to GMT if the timezone identifier is not valid
		}
		return result;
	}
}
