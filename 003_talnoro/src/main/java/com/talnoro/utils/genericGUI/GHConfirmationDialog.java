package com.talnoro.utils.genericGUI;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Shows a panel in a modal OK/Cancel dialog.
 */
public final class GHConfirmationDialog {

	private GHConfirmationDialog() {
	}

	/**
	 * @return JOptionPane.OK_OPTION, CANCEL_OPTION or CLOSED_OPTION.
	 */
	public static int showDialog(Component parent, JComponent panel, String title) {
		return JOptionPane.showConfirmDialog(parent, panel, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
	}
}
