package com.talnoro.preferences;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * A yes/no question that the user can answer once for all: with the box ticked, the answer is
 * stored under the preference key as {@link PreferenceConstants#ALWAYS} or {@link
 * PreferenceConstants#NEVER}, and callers that find one of those there no longer ask.
 */
public final class PreferenceDialog {

	private static final String REMEMBER = "Remember my decision"; //$NON-NLS-1$

	private PreferenceDialog() {
	}

	/**
	 * @param icon the icon of the question, or null for the standard one
	 * @param rememberText the text of the box, or null for the standard one
	 * @return true when the user chose the yes option
	 */
	public static boolean showDialog(final Window parent, final String title, final String message, final String yesText, final String noText, final Icon icon,
			final String rememberText, final String preferenceKey) {
		final JCheckBox remember = new JCheckBox(rememberText == null ? REMEMBER : rememberText);
		final JPanel panel = new JPanel(new BorderLayout(0, 8));
		panel.add(new JLabel("<html>" + String.valueOf(message).replace("\n", "<br>") + "</html>"), BorderLayout.CENTER); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		panel.add(remember, BorderLayout.SOUTH);
		final Object[] options = { yesText, noText };
		final int choice = JOptionPane.showOptionDialog(parent, panel, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, icon, options, options[0]);
		final boolean yes = choice == 0;
		if (remember.isSelected() && preferenceKey != null && choice != JOptionPane.CLOSED_OPTION) {
			WorkspacePreferences.getInstance().setPreference(preferenceKey, yes ? PreferenceConstants.ALWAYS : PreferenceConstants.NEVER);
		}
		return yes;
	}
}
