/*
 * Specialises the simple file data source editor for Excel definitions: the base class runs the
 * editor lifecycle, and this subclass supplies the Excel panel and the Excel file filter through
 * the two factory methods it overrides.
 */
package com.talnoro.ghTester.gui.resourceviewer.testdata.excel;

import com.talnoro.ghTester.datasource.excel.ExcelDataSourceDefinition;
import com.talnoro.ghTester.datasource.file.AbstractFileDataSourceDefinition;
import com.talnoro.ghTester.gui.resourceviewer.testdata.simpledatasource.EditorPanel;
import com.talnoro.ghTester.gui.resourceviewer.testdata.simpledatasource.SimpleDataSourceEditor;
import com.talnoro.tags.TagSupport;

import java.awt.Window;

import javax.swing.filechooser.FileFilter;

public class ExcelDataSourceEditor extends SimpleDataSourceEditor {
	
	
	public ExcelDataSourceEditor(ExcelDataSourceDefinition def, TagSupport ts) {
		super(def, ts);	
	}
	
	@Override
	protected EditorPanel<? extends AbstractFileDataSourceDefinition> createEditorPanel(Window parent, TagSupport tagSupport,
			FileFilter fileFilter) {
		// The constructor accepts only an ExcelDataSourceDefinition and passes it to the base
		// class, and this cast relies on that.
		return new ExcelEditorPanel(parent, tagSupport, fileFilter, (ExcelDataSourceDefinition) getResource());
	}
	
	@Override
	protected FileFilter getFileFilter(){
		return ExcelDataSourceDefinition.FILE_FILTER;
	}

}
