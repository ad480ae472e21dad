/*
 * Each click builds a fresh chooser, seeded from the field's trimmed text and the given filters,
 * and writes the approved file's absolute path back into the field; cancelling leaves the field
 * unchanged.
 */
package com.talnoro.swing.ui;

import com.talnoro.swing.filechooser.GHFileChooser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.JTextComponent;

/** A Browse button's action: a file chooser over the field's path, whose choice fills the field. */
public class BrowseButtonActionListener implements ActionListener {

	private final JTextComponent m_field;
	private final String m_approveText;
	private final String m_title;
	private final List<? extends FileFilter> m_filters;

	public BrowseButtonActionListener(final JTextComponent field, final String approveText, final String title, final List<? extends FileFilter> filters) {
		m_field = field;
		m_approveText = approveText;
		m_title = title;
		m_filters = filters;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		final GHFileChooser chooser = new GHFileChooser();
		chooser.setDialogTitle(m_title);
		final String current = m_field.getText();
		// Blank text skips setDefaultFile, so the chooser stays in the directory used last.
		if (current != null && !current.trim().isEmpty()) {
			chooser.setDefaultFile(new File(current.trim()));
		}
		if (m_filters != null && !m_filters.isEmpty()) {
			for (final FileFilter filter : m_filters) {
				chooser.addChoosableFileFilter(filter);
			}
			// The first filter of the list is the one selected when the dialog opens.
			chooser.setFileFilter(m_filters.get(0));
		}
		// showDialog makes a custom dialog, not a save dialog, so GHFileChooser's save-only steps
		// (adding the extension, the file-exists check) do not run; only the last-used directory
		// is recorded.
		if (chooser.showDialog(m_field, m_approveText) == JFileChooser.APPROVE_OPTION) {
			m_field.setText(chooser.getSelectedFile().getAbsolutePath());
		}
	}
}
