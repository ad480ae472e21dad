/*
 * Modal dialog that shows a FileAssociationPanel inside an OK/Cancel JOptionPane and records which
 * button closed it, refusing OK while the extension field is blank.
 */
package com.talnoro.applicationlauncher.gui;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * A modal dialog around a {@link FileAssociationPanel}, with OK and Cancel.
 */
public class FileAssociationDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays CANCEL_OPTION unless a button sets it, so closing the window counts as cancel.
	 */
	private int m_selectedOption = JOptionPane.CANCEL_OPTION;

	public FileAssociationDialog(Dialog owner, String title, FileAssociationPanel panel) {
		super(owner, title, true);
		X_init(panel);
	}

	public FileAssociationDialog(Frame owner, String title, FileAssociationPanel panel) {
		super(owner, title, true);
		X_init(panel);
	}

	private void X_init(FileAssociationPanel panel) {
		JOptionPane pane = new JOptionPane(panel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
		// Runs on each change of the pane's value; only an Integer value is a button result.
		pane.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY, e -> {
			Object value = pane.getValue();
			if (value instanceof Integer) {
				if ((Integer) value == JOptionPane.OK_OPTION && panel.getExtensionTextField().getText().trim().isEmpty()) {
					// Resetting the value keeps the dialog open and lets the same button fire a
					// change again.
					pane.setValue(JOptionPane.UNINITIALIZED_VALUE);
					return;
				}
				m_selectedOption = (Integer) value;
				dispose();
			}
		});
		setContentPane(pane);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(getOwner());
	}

	/**
	 * @return JOptionPane.OK_OPTION if the user confirmed, else CANCEL_OPTION
	 */
	public int getSelectedOption() {
		return m_selectedOption;
	}
}
