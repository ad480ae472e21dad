/*
 * Adds a workbook sheet-name field to the shared file data source editor panel, fills it from the
 * definition and writes it back when changes are applied. The constructor builds the panel and
 * then registers the definition as a property change listener. The dispose method removes that
 * registration after the superclass clean-up. Every edit of the sheet-name text fires a
 * configuration-changed event, so the surrounding editor can react to it.
 */
package com.talnoro.ghTester.gui.resourceviewer.testdata.excel;

import com.talnoro.ghTester.datasource.excel.ExcelDataSourceDefinition;
import com.talnoro.ghTester.gui.resourceviewer.testdata.simpledatasource.EditorPanel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;

public class ExcelEditorPanel extends EditorPanel<ExcelDataSourceDefinition> {

	/**
	 * Stays null until getFileTypeSupportComponent runs; addFileTypeSupportListeners,
	 * setFileTypeSupportValues and applyChanges all dereference it.
	 */
	private ScrollingTagAwareTextField m_jTxtSheetName = null;
	
	public ExcelEditorPanel(Window parent, TagSupport tagSupport,
			FileFilter filter, ExcelDataSourceDefinition definition) {
		// Passes null as the last argument, where the default editor in SimpleDataSourceEditor
		// passes a FixedWidthPanel.
		super(parent, tagSupport, filter, definition, null);
		
		buildPanel();
		addPropertyChangeListener(definition);
	}
	
	@Override
	protected boolean additionFileTypeSupport(){
		return true;
	}
	
	@Override
	protected Component getFileTypeSupportComponent() {
		
		// Columns are the label at its preferred width, a 5-pixel gap, then two FILL columns that
		// split the remaining width equally; the text field sits only in column 2, so it takes
		// half of the leftover space.
		double[][] dims = {{TableLayout.PREFERRED, 5, TableLayout.FILL, TableLayout.FILL}, {TableLayout.FILL}};
		JPanel result = new JPanel(new TableLayout(dims));
		
		result.setBorder(new CompoundBorder(BorderFactory.createTitledBorder(GHMessages.ExcelEditorPanel_workbook), BorderFactory.createEmptyBorder(0, 5 , 5, 5)));
		
		m_jTxtSheetName = new ScrollingTagAwareTextField(getTagSupport().getTagDataStore());
		// A minimum width of 40 pixels at the field's preferred height lets the layout narrow the
		// field without collapsing its height.
		m_jTxtSheetName.setMinimumSize(new Dimension(40, (int) m_jTxtSheetName.getPreferredSize().getHeight()));
		
		String tooltip = GHMessages.ExcelEditorPanel_workBookSheet;
		JLabel jLabel = new JLabel(GHMessages.ExcelEditorPanel_sheetName);
		// Wraps the label's existing border in 5 pixels of right padding, which separates it from
		// the field.
		jLabel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5), jLabel.getBorder()));
		
		jLabel.setToolTipText(tooltip);
		m_jTxtSheetName.setToolTipText(tooltip);
		
		result.add(jLabel, "0,0");
		result.add(m_jTxtSheetName, "2,0");
		
		return result;
	}
	
	@Override
	protected void addFileTypeSupportListeners() {
		// All three document event kinds, including attribute-only changes, count as edits and
		// fire the same configuration-changed event.
		DocumentListener dl = new DocumentListener() {
			
			@Override
			public void removeUpdate(DocumentEvent e) {
				fireConfigurationChanged();
			}
			
			@Override
			public void insertUpdate(DocumentEvent e) {
				fireConfigurationChanged();
			}
			
			@Override
			public void changedUpdate(DocumentEvent e) {
				fireConfigurationChanged();
			}
		};
		
		m_jTxtSheetName.getDocument().addDocumentListener(dl);
	}
	
	@Override
	protected void setFileTypeSupportValues() {
		m_jTxtSheetName.setText(getResource().getSheetName());
	}
	
	@Override
	public void applyChanges() {
		super.applyChanges();
		// Superclass changes are applied first; the sheet-name text is then stored as typed, so an
		// empty field stores an empty string.
		getResource().setSheetName(m_jTxtSheetName.getText());
	}
	
	@Override
	public void dispose() {
		super.dispose();
		// Undoes the listener registration made in the constructor.
		removePropertyChangeListener(getResource());
	}

}
