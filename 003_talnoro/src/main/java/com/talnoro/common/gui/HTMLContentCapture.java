package com.talnoro.common.gui;

/**
 * A view that shows HTML content in a {@link BrowserPanel}, whose content
 * {@link HTMLContentCaptureActionFactory} acts on.
 */
public interface HTMLContentCapture {

	BrowserPanel getHtmlPanel();
}
