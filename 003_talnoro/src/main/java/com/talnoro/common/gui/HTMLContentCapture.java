package com.talnoro.common.gui;

import java.io.File;

/**
 * A view that shows HTML content in a {@link BrowserPanel}, whose content
 * {@link HTMLContentCaptureActionFactory} acts on.
 */
public interface HTMLContentCapture {

	BrowserPanel getHtmlPanel();

	/** @return the file that holds the HTML shown, or null when there is none yet */
	File getTempFile();

	/** Saves the files that the HTML refers to beside the file it is saved as. */
	void saveFileResources(File destinationFile);
}
