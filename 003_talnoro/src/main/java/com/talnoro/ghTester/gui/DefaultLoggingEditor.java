/*
 * Edits the settings of a logging action in a Swing panel. The constructor lays out the widgets,
 * then copies the resource's stored message, role, output file, append flag and flush flag into
 * them, and finally clears the dirty flag. Choosing a different role marks the editor dirty, and
 * doSave writes the selected role index back after the superclass save.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.nls.GHMessages;

import info.clearthought.layout.TableLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * An editor for the DefaultLoggingAction component
 * 
 */
public class DefaultLoggingEditor extends LoggingActionEditor {
	private JComboBox m_jcbRoles = null;

	public DefaultLoggingEditor(AbstractLoggingActionDefintion resource) {
		super(resource);

		buildPanel();

		LoggingActionProperties props = resource.getProperties();

		getTextPane().setText(props.getOutputMessage());
		// The role's integer is used directly as the combo index, so it must match the item order
		// info, warning, error set in getJcbRoles.
		getJcbRoles().setSelectedIndex(props.getRole().integer);
		getMruFileNames().setSelectedItem(props.getOutputFilename());
		getJcbAppend().setSelected(props.isAppendToFile());
		getJcbFlush().setSelected(props.isFlush());

		// Setting the role index fires the role listener's fireDirty, so the flag is cleared last
		// and a freshly opened editor shows no change.
		clearDirty();
	}

	protected void buildPanel() {
		// Columns alternate content with 5-pixel gaps, and column 6 takes the spare width. The
		// output-file row is as tall as the combo's editor, and row 8, the message pane, takes the
		// spare height.
		double[][] size = { { TableLayout.PREFERRED, 5,
				TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5,
				TableLayout.FILL, 5, TableLayout.PREFERRED },
				{ TableLayout.PREFERRED, 5,
						getMruFileNames().getEditor().getEditorComponent()
								.getPreferredSize().getHeight(), 5,
						TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5,
						TableLayout.FILL } };
		JPanel panel = getJpMain();
		panel.setLayout(new TableLayout(size));
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		panel.add(new JLabel(GHMessages.DefaultLoggingEditor_role), "0,0");
		panel.add(getJcbRoles(), "2,0,4,0");

		panel.add(
				new JLabel(GHMessages.DefaultLoggingEditor_outputFile),
				"0,2");
		panel.add(getMruFileNames(), "2,2,6,2");
		panel.add(getJbBrowse(), "8,2");

		panel.add(new JLabel(GHMessages.DefaultLoggingEditor_fileOption), "0,4");
		panel.add(getJcbAppend(), "2,4");
		panel.add(getJcbFlush(), "4,4");

		panel.add(
                new JLabel(GHMessages.DefaultLoggingEditor_outputMessage),
		"0,6");
		JScrollPane scrollPane = new JScrollPane(getTextPane());
		panel.add(scrollPane, "0,8,8,8");
	}

	@Override
	public void doSave() {
		super.doSave();
		((LoggingActionDefinition) getResource()).getProperties().setRole(
				getJcbRoles().getSelectedIndex());
	}

	public JComboBox getJcbRoles() {
		if (m_jcbRoles == null) {
			m_jcbRoles = new JComboBox();
			m_jcbRoles.addItem(GHMessages.DefaultLoggingEditor_info);
			m_jcbRoles.addItem(GHMessages.DefaultLoggingEditor_warning);
			m_jcbRoles.addItem(GHMessages.DefaultLoggingEditor_error);
			m_jcbRoles.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					fireDirty();
				}
			});
		}
		return m_jcbRoles;
	}
}
