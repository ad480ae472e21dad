package com.talnoro.common.gui;

import javax.swing.JTextPane;

/**
 * A view that shows plain text in a text pane, whose content
 * {@link PlainTextContentCaptureActionFactory} acts on.
 */
public interface PlainTextContentCapture {

	JTextPane getTextPane();
}
