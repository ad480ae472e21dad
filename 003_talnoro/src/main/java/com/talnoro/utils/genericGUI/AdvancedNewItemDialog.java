/*
 * Adds an options button to a new-item dialog. The button shows whatever dialog was last passed to
 * setAdvancedDialog, centred over this one, and does nothing while none is set.
 */
package com.talnoro.utils.genericGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

/**
 * A {@link NewItemDialog} with a button that opens a dialog of further options.
 */
public class AdvancedNewItemDialog extends NewItemDialog {

	private static final long serialVersionUID = 1L;

	private JDialog m_advancedDialog;

	public AdvancedNewItemDialog(NewItemDialogBuilder builder, String optionsButtonText) {
		super(builder);
		JButton options = new JButton(optionsButtonText);
		options.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (m_advancedDialog != null) {
					m_advancedDialog.setLocationRelativeTo(AdvancedNewItemDialog.this);
					m_advancedDialog.setVisible(true);
				}
			}
		});
		m_buttonPanel.addToLeftSide(options);
		// Packs again so that the dialog's size takes in the button just added.
		pack();
	}

	public void setAdvancedDialog(JDialog advancedDialog) {
		m_advancedDialog = advancedDialog;
	}
}
