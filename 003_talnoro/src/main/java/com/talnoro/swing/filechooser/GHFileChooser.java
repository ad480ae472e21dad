package com.talnoro.swing.filechooser;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;

/**
 * The workbench's file chooser: it opens in the directory used last (by any chooser), offers the
 * type filters it is given, and adds the extension of the chosen filter to a saved name that has
 * none.
 */
public class GHFileChooser extends JFileChooser {

	private static final long serialVersionUID = 1L;

	private static volatile File s_lastUsedDir;

	public GHFileChooser() {
		super(s_lastUsedDir);
	}

	public GHFileChooser(final File directory) {
		super(directory == null ? s_lastUsedDir : directory);
	}

	public GHFileChooser(final FileFilter filter, final FileSystemView view) {
		super(s_lastUsedDir, view);
		setFileFilter(filter);
	}

	/** Sets the directory that the next chooser opens in. */
	public static void setLastUsedDir(final File dir) {
		s_lastUsedDir = dir;
	}

	/** Proposes the file: its directory is opened and its name filled in. */
	public void setDefaultFile(final File file) {
		if (file != null) {
			if (file.getParentFile() != null) {
				setCurrentDirectory(file.getParentFile());
			}
			setSelectedFile(file);
		}
	}

	/** @param options pairs of { extension, description }; the first becomes the chosen filter */
	public void setTypeOptionFilters(final String[][] options) {
		if (options == null) {
			return;
		}
		GenericFileFilter first = null;
		for (final String[] option : options) {
			final GenericFileFilter filter = new GenericFileFilter(option[0], option.length > 1 ? option[1] : option[0]);
			addChoosableFileFilter(filter);
			if (first == null) {
				first = filter;
			}
		}
		if (first != null) {
			setFileFilter(first);
		}
	}

	/** Shows a save dialog with the title. */
	public int showSaveDialog(final java.awt.Component parent, final String title) {
		setDialogTitle(title);
		return showSaveDialog(parent);
	}

	/** Shows an open dialog with the title. */
	public int showOpenDialog(final java.awt.Component parent, final String title) {
		setDialogTitle(title);
		return showOpenDialog(parent);
	}

	@Override
	public void approveSelection() {
		final File selected = getSelectedFile();
		if (selected != null && getDialogType() == SAVE_DIALOG && getFileFilter() instanceof GenericFileFilter && !selected.getName().contains(".")) { //$NON-NLS-1$
			setSelectedFile(new File(selected.getParentFile(), selected.getName() + ((GenericFileFilter) getFileFilter()).getExtension()));
		}
		if (getDialogType() == SAVE_DIALOG && getSelectedFile() != null && getSelectedFile().exists()) {
			final int answer = showFileExistsDialog(this);
			if (answer == JOptionPane.CANCEL_OPTION || answer == JOptionPane.CLOSED_OPTION) {
				return;
			}
		}
		s_lastUsedDir = getCurrentDirectory();
		super.approveSelection();
	}

	/**
	 * Called when a save would replace a file that exists; a subclass may ask the user and change
	 * the selected file. CANCEL_OPTION or CLOSED_OPTION keeps the chooser open; by default the file
	 * is replaced (NO_OPTION).
	 */
	protected int showFileExistsDialog(final java.awt.Component parent) {
		return JOptionPane.NO_OPTION;
	}
}
