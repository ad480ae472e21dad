package com.talnoro.schema.gui;

/** Told when the XML document chosen in a {@link SelectXMLandPreviewPanel} changes. */
public interface SelectXMLandPreviewPanelListener {

	void selectXMLandPreviewPanelChanged();
}
