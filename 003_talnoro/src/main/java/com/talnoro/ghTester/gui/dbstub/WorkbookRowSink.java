package com.talnoro.ghTester.gui.dbstub;

import com.talnoro.ghv.jdbc.common.DataTypeHandler;
import com.talnoro.ghv.jdbc.common.ResultSetSheetLink;
import com.talnoro.ghv.jdbc.common.RowSource;
import com.talnoro.ghv.jdbc.common.file.FileRowSink;
import com.talnoro.ghv.jdbc.common.file.LargeObjectUtils;
import com.talnoro.ghv.jdbc.common.file.NonEditableCellValueStore;
import com.talnoro.ghv.jdbc.common.file.NonEditableNull;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.sql.Clob;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * A file row sink that writes to a workbook.
 *
 */
public class WorkbookRowSink implements FileRowSink
{
	private static final String thisClass = WorkbookRowSink.class.getName();
	private static final Logger logger = LoggerFactory.getLogger(thisClass);

	/**
	 * Text longer than this is not written to the cell; it is replaced by the ##NON_EDITABLE
	 * marker.
	 */
	private static final int CELL_MAX_CHARS = 1000;

	private File csvFile = null;

	private final Workbook workbook;
	private final CreationHelper helper;

	private static Class<?> oracleArray = null;

	private final CellStyle headerStyle;
	private final CellStyle textStyle;
	private final Map<String, DataTypeHandler> columnHandlers = new HashMap<>();

	/**
	 * The Oracle array class is loaded reflectively. oracleArray stays null when the driver is
	 * absent, and mapToString checks for that.
	 */
	static
	{
		try
		{
			oracleArray = Class.forName("oracle.sql.ARRAY");
		} catch(ClassNotFoundException e) {
			// Oracle driver not on the classpath; Oracle arrays are not handled
		}
	}

	/**
	 * Constructs the row sink, and creates a backing file ready for output.
	 *
	 * @throws Exception
	 */
	public WorkbookRowSink() throws Exception
	{
		this(false);
	}

	/**
	 * Constructs the row sink, and creates a backing file ready for output.
	 *
	 * @throws Exception
	 */
	public WorkbookRowSink(boolean useXlsx) throws Exception
	{
		if(useXlsx)
		{
			csvFile = File.createTempFile("IBMRIT", ".xlsx");
		}
		else
		{
			csvFile = File.createTempFile("IBMRIT", ".xls");
		}
		logger.log(Level.DEBUG, "Created file " + csvFile.getAbsolutePath());

		// The temporary file is removed when the JVM exits.
		csvFile.deleteOnExit();

		if(useXlsx)
		{
			workbook = new XSSFWorkbook();
		}
		else
		{
			workbook = new HSSFWorkbook();
		}
		helper = workbook.getCreationHelper();
		DataFormat dataFormat = workbook.createDataFormat();
		headerStyle = workbook.createCellStyle();
		// The text format keeps spreadsheet tools from reinterpreting values, such as numbers or
		// dates.
		headerStyle.setDataFormat(dataFormat.getFormat("text"));
		Font font = workbook.createFont();
		font.setBold(true);
		headerStyle.setFont(font);

		textStyle = workbook.createCellStyle();
		textStyle.setDataFormat(dataFormat.getFormat("text"));
	}

	/**
	 * Writes the workbook out and returns the file containing the result set
	 *
	 * @return the backing workbook file
	 */
	@Override
	public File getFile() throws Exception
	{
		OutputStream outStream = null;
		try
		{
			// Each call rewrites the whole workbook to the same file.
			outStream = new FileOutputStream(csvFile);
			workbook.write(outStream);
		}
		catch (Exception e)
		{
			logger.log(Level.DEBUG, e, "%s.%s threw an exception", new Object[] { thisClass, "getFile" } );
			throw e;
		}
		finally
		{
			if (outStream != null)
			{
				try
				{
					outStream.close();
				}
				catch (Exception e)
				{
					logger.log(Level.WARNING, e, "Caught exception closing output stream" );
				}
			}
		}

		return csvFile;
	}

	@Override
	public void addEmptySheet(String sheetName) {
		workbook.createSheet(sheetName);
	}

	@Override
	public Map<String, DataTypeHandler> getColumnHandlers()
	{
		return this.columnHandlers;
	}

	/**
	 * Consume the rows from the row source. Writes them to a new sheet of the workbook
	 * @param sheetName
	 * @param source
	 * @param nonEditable
	 * @throws Exception
	 */
	@Override
	public void consume( String sheetName, RowSource source, NonEditableCellValueStore nonEditable ) throws Exception
	{
		try
		{
			Sheet sheet = workbook.createSheet(sheetName);
			Drawing drawing = sheet.createDrawingPatriarch();

			// These are the decorated header texts, such as "ID (INTEGER(10))". They, and not the
			// bare column names, are the keys passed to the non-editable store and the column
			// handlers.
			List<String> columnNames = new ArrayList<String>(source.getColumnCount());

			// Write header row
			int i = 0;
			Row headerRow = sheet.createRow(0);
			Iterator<String> columnNamesIt = source.getColumnNames().iterator();
			Iterator<String> columnTypesIt = source.getColumnJDBCDataTypeNames().iterator();
			Iterator<Integer> columnSizesIt= source.getColumnJDBCDataTypeSizes().iterator();
			for(int colCount = 0; colCount < source.getColumnCount(); colCount++)
			{
				String type = columnTypesIt.next();
				String colNameWithDataType = "";
				if("timestamp".equalsIgnoreCase(type)) 
				{
					// Timestamp headers leave out the size, but the sizes iterator must still
					// advance so that names, types and sizes stay aligned for the next column.
					columnSizesIt.next();
					colNameWithDataType = columnNamesIt.next() + " (" + type + ")";
				}
				else 
					colNameWithDataType = columnNamesIt.next() + " (" + type + "(" + columnSizesIt.next() + ")" + ")";
				// Column names may duplicate, but we have no way of telling that here, so not warning about it
				columnNames.add(colNameWithDataType);

				// Cells added later in this column also default to text.
				sheet.setDefaultColumnStyle(i, textStyle);
				Cell cell = headerRow.createCell(i++, CellType.STRING);
				cell.setCellStyle(headerStyle);
				cell.setCellValue(colNameWithDataType);
			}

			// Write the data rows
			int rowCount = 1; // offset for header row
			while (source.hasNext())
			{
				// Write a row
				i = 0;
				Row dataRow = sheet.createRow(rowCount);
				for(Object value : source.getNext())
				{
					Cell cell = dataRow.createCell(i, CellType.STRING);
					cell.setCellStyle(textStyle);

					String data = null;
					if(value instanceof ResultSetSheetLink)
					{
						ResultSetSheetLink rsl = (ResultSetSheetLink)value;
						data = rsl.getSheetName();
						Hyperlink sheetLink = helper.createHyperlink(HyperlinkType.DOCUMENT);
						// The sheet name is quoted so that names with spaces still resolve. The
						// link targets cell A1 of the linked sheet.
						sheetLink.setAddress( "'" + data + "'" + "!A1" );
						cell.setHyperlink(sheetLink);
					}
					else if (value == null && nonEditable.allowUserValue(columnNames.get(i)) == false)
					{
						// Allow a user value once one has been created
						data = "##NON_EDITABLE";
						value = new NonEditableNull();
					}
					else
					{
						// rowCount is passed as the row key, so stored non-editable values line up
						// with the rid shown in the cell comment.
						data = mapToString(columnHandlers, nonEditable, rowCount, columnNames.get(i), value);
					}

					cell.setCellValue(data);

					// The comment box is anchored at this cell and spans 2 columns by 4 rows. Its
					// rid is the sheet row index: the header is row 0, so the first data row shows
					// rid=1.
					if ("##NON_EDITABLE".equals(data) ) {

						ClientAnchor ca = helper.createClientAnchor();
						ca.setCol1(cell.getColumnIndex());
						ca.setCol2(cell.getColumnIndex() + 2);
						ca.setRow1(dataRow.getRowNum());
						ca.setRow2(dataRow.getRowNum() + 4);
						Comment c = drawing.createCellComment(ca);

						StringBuilder sb = new StringBuilder();
						sb.append("Value for ").append(columnNames.get(i));
						sb.append("\ncannot be edited due to type or size");
						sb.append("\nrid=").append(rowCount);
						c.setString(helper.createRichTextString(sb.toString()));
						cell.setCellComment(c);
					}
					i++;
				}

				rowCount++;
			}

			for(int columnIndex = 0; columnIndex <= source.getColumnCount(); ++columnIndex)
				sheet.autoSizeColumn(columnIndex);

			logger.log(Level.DEBUG, "Read " + (rowCount - 1) + " data rows");
		}
		catch (Exception e)
		{
			logger.log(Level.DEBUG, e, "%s.%s threw an exception", new Object[] { thisClass, "consume" } );
			throw e;
		}
	}

	/**
	 * Converts a column value to its worksheet cell text. Values that cannot be
	 * edited in the sheet are stored in the non-editable store and marked as such.
	 *
	 * @param columnHandlers  the handlers found per column
	 * @param nonEditable     the store for non-editable values
	 * @param row             the worksheet row
	 * @param columnName      the column name
	 * @param value           the column value
	 * @return                the string representation
	 * @throws Exception
	 */
	private String mapToString(Map<String, DataTypeHandler> columnHandlers, NonEditableCellValueStore nonEditable, int row, String columnName, Object value) throws Exception
	{
		String cellValue = "";
		if(value != null)
		{
			String className = value.getClass().getName();
			DataTypeHandler handler = DataTypeHandler.primitiveTypes.get(className);
			if(handler != null)
			{
				// The handler of the latest non-null value seen in a column is the one recorded
				// for it.
				columnHandlers.put(columnName, handler);
				cellValue = handler.toString(value);
				if (cellValue != null && cellValue.length() > CELL_MAX_CHARS)
				{
					cellValue = "##NON_EDITABLE";
				}
			}
			else
			{
				// Large objects are written out only for columns where the store allows a user
				// value. Otherwise they are always marked non-editable.
				if (nonEditable.allowUserValue(columnName))
				{
					// User has placed a copy of the blob so we can allow these to be edited
					if (LargeObjectUtils.isDB2Xml(value))
					{
						String s = LargeObjectUtils.getDB2XmlWorksheetValue(value);
						if (s.length() <= CELL_MAX_CHARS)
							cellValue = s;
						else {
							cellValue = "##NON_EDITABLE";
							// The string form replaces the raw value, so it is the XML text that
							// is kept in the non-editable store.
							value = s;
						}
					}
					else if(value instanceof Clob)
					{
						Clob c = (Clob)value;

						if (c.length() <= CELL_MAX_CHARS)
							cellValue = LargeObjectUtils.getClobStringValue((Clob)value);
						else
							cellValue = "##NON_EDITABLE";
					}
					else if(oracleArray != null && oracleArray.isInstance(value))
					{
						Method dump = oracleArray.getMethod("dump");
						String typeName = (String) dump.invoke(value);
						// The value is taken from after the first '.' up to the first newline of
						// the dump, so "name = S.T\n..." gives "T". If either marker is missing,
						// the error is logged and the whole dump text (minus "name = ") is used.
						typeName = typeName.replace("name = ", "");
						int from = typeName.indexOf(".");
						int upTo = typeName.indexOf("\n");
						try
						{
							typeName = typeName.substring(from + 1, upTo).trim();
						}
						catch (StringIndexOutOfBoundsException e) {
							logger.log(Level.ERROR, e, "Type name could not be identified from column data.");
						}
						Method getArray = oracleArray.getMethod("getArray");
						// Elements are joined as "(a,b)", or "()" when empty, and then appended to
						// the type name, for example "T(a,b)".
						String[] q = (String[]) getArray.invoke(value);
						String vals = "(";
						if(q.getClass().isArray())
						{
							for(int i = 0; i < q.length; i++)
							{
								vals = vals + q[i] + ",";
							}

							if (q.length > 0)
								vals = vals.substring(0, vals.length() - 1); //remove comma
							vals = vals + ")";
						}

						cellValue = typeName + vals;
                        if (cellValue.length() > CELL_MAX_CHARS)
                            cellValue = "##NON_EDITABLE";
					}
					else
					{
						cellValue = "##NON_EDITABLE";
					}
				}
				else
				{
					cellValue = "##NON_EDITABLE";
				}
			}
		}


		// Any cell marked non-editable has its value stored under this row and column, so the real
		// value can be recovered later. The value passes through copyClosableValue first.
		if ("##NON_EDITABLE".equals(cellValue))
		{
			value = LargeObjectUtils.copyClosableValue(value);
			nonEditable.setValue(row, columnName, value);
		}

		return cellValue;
	}
}
