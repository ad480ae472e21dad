package com.talnoro.utils;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * A file chooser that starts in the folder last chosen from in any GHFileChooser of this run.
 */
public class GHFileChooser extends JFileChooser {

	private static final long serialVersionUID = 1L;

	private static File s_lastDirectory;

	public GHFileChooser() {
		super(s_lastDirectory);
	}

	@Override
	public void approveSelection() {
		final File f = getSelectedFile();
		if (f != null) {
			s_lastDirectory = f.isDirectory() ? f : f.getParentFile();
		}
		super.approveSelection();
	}
}
