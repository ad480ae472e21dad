/*
 * Swing editor for a logging action whose constructor lays out the shared widgets from
 * LoggingActionEditor and then loads the action's stored properties into them. buildPanel places
 * the output-file combo and browse button on the first row, the append and flush checkboxes on the
 * second row, and a scrolled message pane across the whole bottom row.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.nls.GHMessages;

import info.clearthought.layout.TableLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Class that provides the GUI for the <code>LoggingActionDefintion</code>
 */
public class FixedRoleLoggingEditor extends LoggingActionEditor {
	
	/**
	 * The widgets are placed first and then filled from the properties. clearDirty runs last so
	 * that loading the stored values does not count as an unsaved edit.
	 */
	public FixedRoleLoggingEditor(AbstractLoggingActionDefintion resource) {
		super(resource);
		
		buildPanel();
		
		// Set values
		LoggingActionProperties props = resource.getProperties();

		getTextPane().setText(props.getOutputMessage());
		getMruFileNames().setSelectedItem(props.getOutputFilename());
		getJcbAppend().setSelected(props.isAppendToFile());
		getJcbFlush().setSelected(props.isFlush());
		clearDirty();
	}
	
	protected void buildPanel() {
		// TableLayout sizes: 5 is a gap. The first row takes the combo editor's height. Column 6
		// and row 6 absorb the spare space.
		double[][] size = {{TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED}, // Columns
		                        {getMruFileNames().getEditor().getEditorComponent().getPreferredSize().getHeight(), 5, TableLayout.PREFERRED, 5,TableLayout.PREFERRED, 5, TableLayout.FILL}}; // Rows
		// Components are added to the panel supplied by the base class, not to a new one.
		JPanel panel = getJpMain();
		panel.setLayout(new TableLayout(size));
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		panel.add(new JLabel(GHMessages.FixedRoleLoggingEditor_outputFile), "0,0");
		// "2,0,6,0" spans the combo over columns 2 to 6, so it stretches with the FILL column
		// while the browse button stays at its preferred width in column 8.
		panel.add(getMruFileNames(), "2,0,6,0");
		panel.add(getJbBrowse(), "8,0");
		panel.add(new JLabel(GHMessages.FixedRoleLoggingEditor_fileOption), "0,2");
		panel.add(getJcbAppend(), "2,2");
		panel.add(getJcbFlush(), "4,2");
		panel.add(new JLabel(GHMessages.FixedRoleLoggingEditor_outputMessage), "0,4");
		
		JScrollPane scrollPane = new JScrollPane(getTextPane());
		// "0,6,8,6" spreads the message pane across every column of the FILL row, so it receives
		// all spare height.
		panel.add(scrollPane, "0,6,8,6");
	}	
}
