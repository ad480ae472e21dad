/*
 * Exports the rows of an SQL select data model to an Excel .xls workbook, using a Swing file
 * chooser to pick the target. exportTestData gets the file name and confirms any overwrite, then
 * hands off to writeData. writeData builds one HSSF sheet in memory: writeColumnData fills the
 * header in row 0, and writeRowData fills data from row 1 on. Only then does it stream the
 * workbook to disk. Each cell value is converted according to its column type, and writeCellValue
 * falls back to plain text when a conversion throws. Callers reach the code through the shared
 * instance.
 */
package com.talnoro.ghTester.resources.gui.sql;

import com.talnoro.ghTester.design.ui.componentview.actions.ColumnColorChooser;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.resources.sql.SQLSelectDataModel;
import com.talnoro.ghTester.resources.sql.TableCell;
import com.talnoro.ghTester.resources.sql.TableColumn;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.MessageFormat;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class SQLDataExportHelper {
	/**
	 * Shared instance; the private constructor means no other instance is created outside this
	 * class.
	 */
	public static SQLDataExportHelper instance = new SQLDataExportHelper();
	
	private SQLDataExportHelper() {
	}
	
	
	// Asks for a target file and writes the model to it as an Excel workbook
	public void exportTestData(Component parent, String testDataName, SQLSelectDataModel model){
		
		JFileChooser fc = new JFileChooser();
		// Directories stay visible so the user can navigate, and files are listed only when their
		// name ends in lower-case ".xls".
		fc.setFileFilter(new javax.swing.filechooser.FileFilter() {
			
			@Override
			public boolean accept(File file) {
				if ((file.isFile() && file.getName().endsWith(".xls")) || file.isDirectory() ) return true;
				return false;
			}

			@Override
			public String getDescription() {
				return GHMessages.SQLDataExportHelper_excelWorkbook;
			}
		});

		if (fc.showDialog(parent, GHMessages.SQLDataExportHelper_save) == JFileChooser.APPROVE_OPTION){
			File targetXls = fc.getSelectedFile();
			boolean write = true;
			// For example, "report" becomes "report.xls" while "report.csv" is kept as typed; a
			// dot anywhere in the path, including a directory name, suppresses the suffix.
			if(!targetXls.getPath().contains(".")){
				targetXls = new File(targetXls.getPath() +".xls");
			}
			if (targetXls.exists()){
				// Only a NO_OPTION result cancels the write; any other answer lets the existing
				// file be replaced.
				if (GeneralGUIUtils.showConfirmDialog(MessageFormat.format(GHMessages.SQLDataExportHelper_overwriteExistingExcelWorkbook, targetXls.getName()), GHMessages.SQLDataExportHelper_replaceFile, parent) == JOptionPane.NO_OPTION){
					write = false;
				}
			}

			if (write) {
				writeData(targetXls,parent,testDataName,model);
			}
			
		}
	}
	
	private void writeData(File targetXls, Component parent, String testDataName, SQLSelectDataModel model){
		// Only the last extension is dropped to name the sheet, so "orders.sql.data" gives the
		// sheet "orders.sql".
		if (testDataName.lastIndexOf(".") != -1){
			testDataName = testDataName.substring(0, testDataName.lastIndexOf("."));
		}
		FileOutputStream fileOut;
		try {
			Workbook wb = new HSSFWorkbook();
			Sheet sheet = wb.createSheet(testDataName);
			
			// The header goes in row 0 first, and writeRowData offsets every data row by one to
			// leave room for it.
			writeColumnData(wb,sheet, model);
			writeRowData(wb,sheet,model);
			// The file is opened only after the whole workbook is built, so an exception while
			// building leaves the target untouched and is reported through the error dialog with
			// its message.
			fileOut = new FileOutputStream(targetXls);
			wb.write(fileOut);
			fileOut.close();
			
		} catch (Exception e) {
			GeneralGUIUtils.showError(MessageFormat.format(GHMessages.SQLDataExportHelper_unableToGenerate, e.getMessage()), parent);
		}
	}
	
	private void writeRowData(Workbook wb, Sheet sheet, SQLSelectDataModel model) {
		int rowCount = model.getRowCount();
		int columnCount = model.getColumnCount();
		if (rowCount <= 0) return;

		// One font and two styles (plain and date) are shared by the data cells, since a
		// workbook can hold only a limited number of styles.
		Font createFont = wb.createFont();
		createFont.setFontName("Arial"); //$NON-NLS-1$
		createFont.setFontHeightInPoints((short) 10);
		
		CellStyle style = wb.createCellStyle();
		style.setFont(createFont);
		
		CellStyle dateStyle = wb.createCellStyle();
		dateStyle.setFont(createFont);
		dateStyle.setDataFormat(wb.createDataFormat().getFormat("m/d/yy h:mm")); //$NON-NLS-1$
		
		for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
			// Model row 0 lands on sheet row 1, below the header.
			Row row = sheet.createRow(rowIndex + 1);
			for (int colIndex = 0; colIndex < columnCount; colIndex++) {
				TableCell tableCell = model.getTableCell(colIndex, rowIndex);
				
				Cell createCell = row.createCell(colIndex);
				writeCellValue(tableCell, model.getColumn(colIndex), createCell);
				// Date, time and datetime columns get the date format so parsed values display as
				// dates; a cell that fell back to text is unaffected by the format.
				createCell.setCellStyle(isDateColumn(model.getColumn(colIndex)) ? dateStyle : style);
			}
		}
	}

	private boolean isDateColumn(TableColumn tableColumn) {
		Type columnType = tableColumn.getColumnType();
		// Compares the column's type identifier against the three native date-like types;
		// writeCellValue uses the same three for its date branch.
		return columnType.getType() == NativeTypes.DATE.getInstance().getType() ||
		       columnType.getType() == NativeTypes.TIME.getInstance().getType() ||
		       columnType.getType() == NativeTypes.DATETIME.getInstance().getType();
	}

	@SuppressWarnings("deprecation")
	private void writeCellValue(TableCell tableCell, TableColumn tableColumn, Cell excelCell) {
		Object value = tableCell.getValue();
		// A null value leaves the cell empty, but writeRowData still applies a style to it.
		if (value == null) return;
		
		Type columnType = tableColumn.getColumnType();
		try{
            if (columnType.getType() == com.talnoro.type.NativeTypes.DOUBLE.getInstance().getType() ||
               columnType.getType() == com.talnoro.type.NativeTypes.INT.getInstance().getType() ||
               columnType.getType() == com.talnoro.type.NativeTypes.LONG.getInstance().getType() ||
               columnType.getType() == com.talnoro.type.NativeTypes.FLOAT.getInstance().getType()
            	
            	) {
                
            	// Numeric types go through their string form, so a Long 42 becomes "42" and then
            	// 42.0. Non-numeric text throws NumberFormatException and ends in the text
            	// fallback.
            	excelCell.setCellValue(Double.valueOf(String.valueOf(tableCell.getValue())).doubleValue());
            }
            else if (columnType.getType() == com.talnoro.type.NativeTypes.BOOLEAN.getInstance().getType()) {
            	// Boolean.valueOf never throws: only "true" in any letter case gives true, and
            	// every other string gives false.
            	excelCell.setCellValue(Boolean.valueOf(String.valueOf(tableCell.getValue())).booleanValue() );
            }
            else if (columnType.getType() == com.talnoro.type.NativeTypes.DATE.getInstance().getType() || 
                     columnType.getType() == com.talnoro.type.NativeTypes.TIME.getInstance().getType() ||
                     columnType.getType() == com.talnoro.type.NativeTypes.DATETIME.getInstance().getType() 
                   ) {
            	
            	// Parsing uses the default locale's short date-time pattern. A string in any other
            	// form throws ParseException and is stored as text instead.
            	excelCell.setCellValue(DateFormat.getInstance().parse(String.valueOf(tableCell.getValue())));
            }
            else{

                excelCell.setCellValue(String.valueOf(tableCell.getValue()));

            }
        } 
        
        catch (Exception e){
        	// Any conversion failure keeps the value visible as its string form rather than losing
        	// the cell.
        	excelCell.setCellValue(String.valueOf(tableCell.getValue()));
        }
		
	}

	private void writeColumnData(Workbook wb, Sheet sheet, SQLSelectDataModel model){
		// A single colour is taken from the chooser and shared by every header cell.
		ColumnColorChooser chooser = ColumnColorChooser.createChooser();
		
		// Row 0 is created even when the model has no columns.
		Row headerRow = sheet.createRow(0);
		
		if (model.getColumnCount() > 0){

			Font createFont = wb.createFont();
			createFont.setFontName("Arial"); //$NON-NLS-1$
			createFont.setFontHeightInPoints((short) 10);
			
			CellStyle style = wb.createCellStyle();
			style.setFillBackgroundColor(chooser.getNextColourAsShort());
			style.setFont(createFont);
			for (int columnIndex = 0; columnIndex < model.getColumnCount(); columnIndex++) {
				TableColumn column = model.getColumn(columnIndex);
				String columnName = column.getColumnName();
				columnName = columnName.trim();
				Cell createCell = headerRow.createCell(columnIndex);
				createCell.setCellValue(columnName);
				createCell.setCellStyle(style);
			}
		}		
	}
}
