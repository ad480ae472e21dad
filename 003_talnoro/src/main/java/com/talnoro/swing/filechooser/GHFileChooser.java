package com.talnoro.swing.filechooser;

import java.io.File;

import javax.swing.JFileChooser;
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
		s_lastUsedDir = getCurrentDirectory();
		super.approveSelection();
	}
}
